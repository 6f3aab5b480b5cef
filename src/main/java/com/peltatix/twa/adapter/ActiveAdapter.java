/*
 * Binds a list of Active items to RecyclerView rows that show an image, a listen count, a pin
 * marker, a title and a day count that depends on the item's status. Tapping a row opens
 * ActiveDetailsActivity with that item's name and id. When the view's context class is named
 * CollectListActivity, a long press asks for confirmation and then posts a delete request through
 * the host BaseActivity's Post. The item is dropped from the list only when the server answers
 * with code 0. The adapter and every ViewHolder hold the same list instance, so a removal made by
 * a holder is seen by the adapter's count and binding.
 */
package com.peltatix.twa.adapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.peltatix.twa.R;
import com.peltatix.twa.activity.ActiveDetailsActivity;
import com.peltatix.twa.activity.BaseActivity;
import com.peltatix.twa.bean.Active;
import com.peltatix.twa.utils.ToastUtil;
import com.peltatix.twa.utils.Url;
import com.peltatix.twa.utils.UserInfo;
import com.peltatix.twa.utils.Util;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class ActiveAdapter extends RecyclerView.Adapter<ActiveAdapter.ViewHolder> {
    /**
     * Shared by reference with each ViewHolder. Adapter positions map one-to-one to indices here,
     * because there is no header row.
     */
    List<Active> dataList;

    public ActiveAdapter(List<Active> dataList) {
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The list goes to the holder so its listeners can read the item under the row when they
        // fire, not when the row is bound.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_active, null), dataList);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Active active = dataList.get(position);
        // The image URL is IMAGE_HOST followed by the item's image path.
        Glide.with(holder.iv_content.getContext()).load(Url.IMAGE_HOST + active.getAct_img()).centerCrop().into(holder.iv_content);
        holder.tv_see_count.setText(active.getListen_num());
        // The pin icon shows only when the sout time string has something left after trimming. The
        // value must not be null here.
        holder.toTop.setVisibility(active.getSout_time().trim().isEmpty() ? View.GONE : View.VISIBLE);
        holder.tv_title.setText(active.getAct_name());
        //设置时间
        try {
            // The colour and visibility are set again on every bind because rows are recycled and
            // may carry another item's state.
            holder.tv_time.setTextColor(Color.WHITE);
            // Status arrives as a string and is parsed here, so a non-numeric value throws
            // NumberFormatException, which the ParseException catch does not handle. A status
            // outside 1–4 matches no case and leaves tv_time as the recycled row last had it.
            switch (Integer.parseInt(active.getStatus())) {
                case 1://未开始
                    holder.tv_time.setVisibility(View.VISIBLE);
                    // Both dates go to Util.daysBetween, with the parsed start time first and now
                    // second. The start time is parsed with the shared Util.dateFormat.
                    holder.tv_time.setText(Util.daysBetween(Util.dateFormat.parse(active.getStart_time()),new Date()) +"天后开始");
                    break;
                case 2://进行中
                    holder.tv_time.setVisibility(View.VISIBLE);
                    // Here the order is reversed: now comes first and the parsed end time second.
                    holder.tv_time.setText(Util.daysBetween(new Date(),Util.dateFormat.parse(active.getEnd_time())) + "天后结束");
                    break;
                case 3://已结束
                    holder.tv_time.setVisibility(View.VISIBLE);
                    holder.tv_time.setText("活动已结束");
                    break;
                case 4://已删除
                    holder.tv_time.setVisibility(View.GONE);
                    break;
            }
        } catch (ParseException e) {
            // If a date string does not parse, only the stack trace is printed. tv_time stays
            // white, with whatever text and visibility it had before.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_content;
        private TextView tv_see_count;
        private ImageView toTop;
        private TextView tv_time;
        private TextView tv_title;

        /**
         * Every listener captures the shared list and calls getLayoutPosition when it fires, so it
         * follows whatever item the recycled row shows at that moment.
         */
        public ViewHolder(View itemView, final List<Active> dataList) {
            super(itemView);
            iv_content = itemView.findViewById(R.id.iv_content);
            tv_see_count = itemView.findViewById(R.id.tv_see_count);
            toTop = itemView.findViewById(R.id.toTop);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_title = itemView.findViewById(R.id.tv_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ActiveDetailsActivity.class);
                    intent.putExtra("title",dataList.get(getLayoutPosition()).getAct_name());
                    intent.putExtra("act_id",dataList.get(getLayoutPosition()).getAct_id());
                    v.getContext().startActivity(intent);
                }
            });

            // The check looks at the simple class name of the Context the row was inflated with.
            // It must match exactly for the long-press delete to be attached.
            if("CollectListActivity".equals(itemView.getContext().getClass().getSimpleName())){
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        new AlertDialog.Builder(v.getContext()).setTitle("温馨提示").setMessage("删除这条收藏？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Touching outside cannot dismiss the dialog. Only the success or
                                // failure callback below closes it.
                                final ProgressDialog progressDialog = new ProgressDialog(v.getContext());
                                progressDialog.setMessage("正在删除收藏...");
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();
                                // The item is taken when the delete is confirmed; the row may be
                                // rebound to another item before the answer arrives.
                                final Active active = dataList.get(getLayoutPosition());
                                // The request names the activity by act_theme_id and the favourite
                                // entry by stow_id, and fixes stow_type at 2. The token comes from
                                // the static UserInfo.
                                RequestParams params = new RequestParams();
                                params.put("token", UserInfo.token);
                                params.put("act_theme_id",active.getAct_id());
                                params.put("stow_id",active.getStow_id());
                                params.put("stow_type",2);
                                ((BaseActivity) (v.getContext())).Post(Url.DO_STOW, params, new TextHttpResponseHandler() {
                                    // A network failure only closes the dialog and shows a toast;
                                    // the list and the rows stay as they were.
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        progressDialog.dismiss();
                                        ToastUtil.showToast(v.getContext(), "删除失败，请检查网络");
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                        progressDialog.dismiss();
                                        // The response body is read as a JSON object. Only an
                                        // integer code of 0 counts as success; any other code
                                        // keeps the item.
                                        if (JSON.parseObject(responseString).getIntValue("code") == 0) {
                                            ToastUtil.showToast(v.getContext(), "删除收藏成功");
                                            // The row is removed locally only after the server
                                            // confirms.
                                            dataList.remove(active);
                                            // Removal was by object rather than index, so the
                                            // whole list is refreshed instead of one position.
                                            ActiveAdapter.this.notifyDataSetChanged();
                                        } else {
                                            ToastUtil.showToast(v.getContext(), "删除收藏失败");
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton("取消", null).show();

                        // Returning true consumes the long press, so the row's normal click does
                        // not also open the details screen.
                        return true;
                    }
                });
            }
        }
    }
}
