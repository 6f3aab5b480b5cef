/*
 * Shows a header view at position 0, followed by one row per MainKind category with its name and
 * cover image. Position p>0 maps to dataList[p-1], so the item count is the list size plus one,
 * and view type 0 marks the header. Tapping a category row opens ActiveListActivity with that
 * category's cate_id and name.
 */
package com.peltatix.twa.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatix.twa.R;
import com.peltatix.twa.activity.ActiveListActivity;
import com.peltatix.twa.bean.MainKind;
import com.peltatix.twa.utils.Url;
import com.bumptech.glide.Glide;

import java.util.List;

public class MainPanelAdapter extends RecyclerView.Adapter<MainPanelAdapter.ViewHolder> {
    private View header = null;
    private List<MainKind> dataList;

    public MainPanelAdapter(View header,List<MainKind> dataList) {
        if(header == null){
            // The header must not be null, because it becomes the item view of the position-0
            // holder.
            throw new IllegalArgumentException("header 怎么可以是空呢");
        }
        this.header = header;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 wraps the supplied header; all other types inflate a category row.
        return viewType == 0?new ViewHolder(header,dataList) : new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_panel, null),dataList);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The header carries no category, so only positions from 1 on are bound.
        if(position != 0){
            MainKind mainKind = dataList.get(position - 1);
            holder.title.setText(mainKind.getCate_name());
            Glide.with(holder.iv_cover.getContext()).load(Url.IMAGE_HOST + mainKind.getCate_img()).centerCrop().into(holder.iv_cover);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header.
        return dataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0?0:1;
    }

    /**
     * Static, so the list arrives through the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_cover;
        private TextView title;
        public ViewHolder(View itemView, final List<MainKind> dataList) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.title);
            if(getLayoutPosition() == 0){
                itemView.setOnClickListener(null);
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //头部(轮播图)不是分类
                        if (getAdapterPosition() == 0) {
                            // A click on the header row is ignored.
                            return;
                        }
                        // getAdapterPosition minus 1 skips the header; for example, adapter
                        // position 1 opens dataList[0].
                        Intent intent = new Intent(v.getContext(), ActiveListActivity.class);
                        intent.putExtra("cate_id",dataList.get(getAdapterPosition() -1).getCate_id());
                        intent.putExtra("title",dataList.get(getAdapterPosition() -1).getCate_name());
                        v.getContext().startActivity(intent);
                    }
                });
            }
        }
    }
}
