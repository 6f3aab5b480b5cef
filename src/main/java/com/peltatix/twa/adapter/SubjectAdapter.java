/*
 * Shows topic cards with an image, a name, a view count and a pinned marker. Tapping a card opens
 * the shared details screen with isMessage false and a URL built from the topic id. When the
 * hosting activity's class has the simple name CollectListActivity, a long press lets the user
 * remove the item from favorites. The removal runs in four steps: a confirmation dialog, a
 * progress dialog, a POST to DO_STOW through the activity's Post, and, if the response code is 0,
 * removal from the shared list followed by a refresh.
 */
package com.peltatix.twa.adapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.peltatix.twa.R;
import com.peltatix.twa.activity.BaseActivity;
import com.peltatix.twa.activity.MessageDeatilsActivity;
import com.peltatix.twa.bean.Subject;
import com.peltatix.twa.utils.ToastUtil;
import com.peltatix.twa.utils.Url;
import com.peltatix.twa.utils.UserInfo;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * 专题
 */

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.ViewHolder>{
    /**
     * This list is shared with the holders, and a successful delete removes entries from it
     * directly.
     */
    private List<Subject> dataList ;
    public SubjectAdapter(List<Subject> dataList) {
        this.dataList = dataList;
    }

    @Override
    public SubjectAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SubjectAdapter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_of_subject,null),dataList);
    }

    @Override
    public void onBindViewHolder(SubjectAdapter.ViewHolder viewHolder, int i) {
        Subject subject = dataList.get(i);
        // The image URL is IMAGE_HOST followed by the topic's image path, cropped to fill the
        // view.
        Glide.with(viewHolder.iv_content.getContext()).load(getImg(subject.getTheme_img())).centerCrop().into(viewHolder.iv_content);
        viewHolder.title.setText(subject.getTheme_name());
        viewHolder.tv_see_count.setText(subject.getLook_num());
        // The pinned marker shows only when sout_time is a non-empty string. An empty string hides
        // it with GONE, so it takes no space.
        viewHolder.toTop.setVisibility(subject.getSout_time().isEmpty()?View.GONE:View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * 加载图片路径拼接
     */
    private String getImg(String img){
        return Url.IMAGE_HOST + img;
    }

    /**
     * This is a non-static inner class so the delete callback can reach the enclosing adapter
     * through SubjectAdapter.this to refresh the list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

       private ImageView iv_content;
       private TextView title;
       private TextView tv_see_count;
       private View toTop;
       public ViewHolder(View itemView, final List<Subject> dataList) {
           super(itemView);
           title = (TextView) itemView.findViewById(R.id.title);
           tv_see_count = (TextView) itemView.findViewById(R.id.tv_see_count);
           toTop = itemView.findViewById(R.id.toTop);
           iv_content = (ImageView) itemView.findViewById(R.id.iv_content);
           itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   Intent intent = new Intent(v.getContext(), MessageDeatilsActivity.class);
                   intent.putExtra("isMessage",false);
                   // Each click reads the topic at the row's current layout position, so the URL
                   // and title match what is shown at that moment.
                   intent.putExtra("url",Url.SUBJECT_DETAILS + "?theme_id="+dataList.get(getLayoutPosition()).getTheme_id());
                   intent.putExtra("title",dataList.get(getLayoutPosition()).getTheme_name());
                   v.getContext().startActivity(intent);
               }
           });
           // The context comes from the RecyclerView's context at inflation, so this is the
           // hosting activity's class name. Renaming that activity turns off long-press deletion.
           String className = itemView.getContext().getClass().getSimpleName();
           //判断是否为收藏页面
           if("CollectListActivity".equals(className)){
               itemView.setOnLongClickListener(new View.OnLongClickListener() {
                   @Override
                   public boolean onLongClick(final View v) {
                       //弹出框确认删除
                       new AlertDialog.Builder(v.getContext()).setTitle("温馨提示")
                               .setMessage("删除这条收藏？")
                               .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       //弹出框
                                       final ProgressDialog progressDialog = new ProgressDialog(v.getContext());
                                       // Touching outside cannot close the progress dialog. Both
                                       // response callbacks dismiss it, so it stays up until the
                                       // request ends.
                                       progressDialog.setMessage("正在删除收藏...");
                                       progressDialog.setCanceledOnTouchOutside(false);
                                       progressDialog.show();
                                       // The topic is taken when the user confirms and later
                                       // removed by object rather than index. That way, a position
                                       // change during the request still removes this topic.
                                       final Subject subject = dataList.get(getLayoutPosition());
                                       RequestParams params = new RequestParams();
                                       // The request carries the user token, the topic id, the
                                       // favorite id and a fixed stow_type of 2.
                                       params.put("token", UserInfo.token);
                                       params.put("act_theme_id", subject.getTheme_id());
                                       params.put("stow_id", subject.getStow_id());
                                       params.put("stow_type", 2);
                                       ((BaseActivity)v.getContext()).Post(Url.DO_STOW, params, new TextHttpResponseHandler() {
                                           @Override
                                           public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                               // On network failure only the dialog and a toast
                                               // change, and the list keeps the item.
                                               progressDialog.dismiss();
                                               ToastUtil.showToast(v.getContext(),"删除失败，请检查网络");
                                           }

                                           @Override
                                           public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                               progressDialog.dismiss();
                                               // Only a response whose code field is 0 counts as
                                               // success; any other code keeps the item and shows a
                                               // failure toast.
                                               if (JSON.parseObject(responseString).getIntValue("code") == 0) {
                                                   ToastUtil.showToast(v.getContext(),"删除收藏成功");
                                                   // remove deletes the first element equal to the
                                                   // captured topic. notifyDataSetChanged then rebinds
                                                   // every row, since no position is tracked for a
                                                   // narrower update.
                                                   dataList.remove(subject);
                                                   SubjectAdapter.this.notifyDataSetChanged();
                                               } else {
                                                   ToastUtil.showToast(v.getContext(),"删除收藏失败");
                                               }
                                           }
                                       });
                                   }
                               }).setNegativeButton("取消", null).show();
                       // Returning true consumes the long press, so the normal click that opens
                       // details does not also fire.
                       return true;
                   }
               });
           }

       }
   }
}
