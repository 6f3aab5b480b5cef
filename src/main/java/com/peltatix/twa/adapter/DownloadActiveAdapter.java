/*
 * Shows downloaded activities (ActiveDetails) as rows with the same fields as the online activity
 * list: image, listen count, pin marker, title, and a day count that depends on status. Tapping a
 * row opens DownloadAciveDetailsActivity with that row's name and act_id. There is no header and
 * no long-press action, so adapter positions map directly to list indices.
 */
package com.peltatix.twa.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatix.twa.R;
import com.peltatix.twa.activity.ActiveListActivity;
import com.peltatix.twa.activity.DownloadAciveDetailsActivity;
import com.peltatix.twa.bean.ActiveDetails;
import com.peltatix.twa.utils.Url;
import com.peltatix.twa.utils.Util;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class DownloadActiveAdapter extends RecyclerView.Adapter<DownloadActiveAdapter.ViewHolder> {
    /**
     * Shared by reference with each ViewHolder, which indexes into it at click time.
     */
    List<ActiveDetails> dataList;
    ActiveListActivity activity;
    public DownloadActiveAdapter(List<ActiveDetails> dataList) {
        this.dataList = dataList;
        activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_download_active, null), dataList);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ActiveDetails active = dataList.get(position);
        Glide.with(holder.iv_content.getContext()).load(Url.IMAGE_HOST + active.getAct_img()).centerCrop().into(holder.iv_content);
        holder.tv_see_count.setText(active.getListen_num());
        // The pin icon shows only when the trimmed sout time is not empty; the value must not be
        // null.
        holder.toTop.setVisibility(active.getSout_time().trim().isEmpty() ? View.GONE : View.VISIBLE);
        holder.tv_title.setText(active.getAct_name());
        //设置时间
        try {
            holder.tv_time.setTextColor(Color.WHITE);
            // Status is switched on directly here, with no string parsing. Values outside 1–4
            // leave the recycled row's earlier text and visibility in place.
            switch (active.getStatus()) {
                case 1://未开始
                    holder.tv_time.setVisibility(View.VISIBLE);
                    // Start time first and now second, parsed with the shared Util.dateFormat.
                    holder.tv_time.setText(Util.daysBetween(Util.dateFormat.parse(active.getStart_time()),new Date()) +"天后开始");
                    break;
                case 2://进行中
                    holder.tv_time.setVisibility(View.VISIBLE);
                    // Now first and the parsed end time second.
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
            // A date that fails to parse is only logged; tv_time keeps its previous content.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Static, so it cannot reach the adapter; the list it needs comes in through the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_content;
        private TextView tv_see_count;
        private ImageView toTop;
        private TextView tv_time;
        private TextView tv_title;

        public ViewHolder(View itemView, final List<ActiveDetails> dataList) {
            super(itemView);
            iv_content = itemView.findViewById(R.id.iv_content);
            tv_see_count = itemView.findViewById(R.id.tv_see_count);
            toTop = itemView.findViewById(R.id.toTop);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_title = itemView.findViewById(R.id.tv_title);
            // The position is read when the click happens, so a recycled row opens the item it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), DownloadAciveDetailsActivity.class);
                    intent.putExtra("title",dataList.get(getLayoutPosition()).getAct_name());
                    intent.putExtra("act_id",dataList.get(getLayoutPosition()).getAct_id());
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
