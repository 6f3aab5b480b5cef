/*
 * Lists audio tracks with a cover, title, listen count, download state and a marker for the track
 * now playing. play_position, set through setPlayPosition, picks the row that shows the playing
 * marker, and each change rebinds every row. Tapping a row starts the media player service with
 * the whole list and the tapped index. Tapping the progress widget starts the download service
 * with a list holding only that track.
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
import com.peltatix.twa.bean.MusicInfo;
import com.peltatix.twa.services.DownloadService;
import com.peltatix.twa.services.MediaPlayerService;
import com.peltatix.twa.utils.Url;
import com.peltatix.twa.widgets.DownloadProgress;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 音频播放列表
 */

public class SearchActiveDetailsAdapter extends RecyclerView.Adapter<SearchActiveDetailsAdapter.ViewHolder>{
    /**
     * The same list object goes to every holder, so click handlers read the list's current
     * contents by position.
     */
    private ArrayList<MusicInfo> dataList = null;
    //当前播放音频索引
    private int play_position = -1;

    public SearchActiveDetailsAdapter(ArrayList<MusicInfo> dataList) {
        this.dataList=dataList;
    }

    @Override
    public SearchActiveDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SearchActiveDetailsAdapter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_of_active_details,null),dataList);
    }

    @Override
    public void onBindViewHolder(SearchActiveDetailsAdapter.ViewHolder viewHolder, int i) {
        MusicInfo item = dataList.get(i);
        // The cover URL is IMAGE_HOST followed by the item's image path, and the image is cropped
        // to fill the view.
        Glide.with(viewHolder.iv_audio_cover.getContext()).load(getImg(item.getAudio_img())).centerCrop().into(viewHolder.iv_audio_cover);
        viewHolder.tv_audio_title.setText(item.getAudio_name());
        viewHolder.tv_audio_listen_count.setText(item.getListen_num()+" 听过");
        // The end label and the progress widget are exclusive: status end shows the label and
        // hides the progress, and any other status does the reverse.
        viewHolder.download_end.setVisibility((dataList.get(i).getDownLoadStatus() == DownloadService.DownLoadStatus.end)? View.VISIBLE:View.GONE);
        viewHolder.download_progress.setVisibility((dataList.get(i).getDownLoadStatus() == DownloadService.DownLoadStatus.end)? View.GONE:View.VISIBLE);
        // The playing marker is looked up on each bind. Only the row whose index equals
        // play_position shows it, so with the initial -1 no row does.
        viewHolder.itemView.findViewById(R.id.isPlaying).setVisibility((play_position != i)? View.GONE:View.VISIBLE);
        // Max and current progress come from the item, so a change in download progress appears
        // only after the row is rebound.
        viewHolder.download_progress.setMaxProgress(item.getMaxProgress());
        viewHolder.download_progress.setProogress(item.getProgress());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Any value that matches no index, such as the starting -1, shows no playing marker.
     * notifyDataSetChanged rebinds every row, which clears the marker on the previously playing
     * row.
     */
    public void setPlayPosition(int play_position) {
        this.play_position = play_position;
        notifyDataSetChanged();
    }

    /**
     * 加载图片路径拼接
     */
    private String getImg(String img){
        // The path is appended with nothing in between, so any separator must already be in
        // IMAGE_HOST or in the stored path.
        return Url.IMAGE_HOST + img;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_audio_cover;
        private TextView tv_audio_title;
        private TextView tv_audio_listen_count;
        private TextView download_end;
        private DownloadProgress download_progress;

        public ViewHolder(View itemView, final ArrayList<MusicInfo> dataList) {
            super(itemView);
            iv_audio_cover = (ImageView) itemView.findViewById(R.id.iv_audio_cover);
            tv_audio_title = (TextView) itemView.findViewById(R.id.tv_audio_title);
            tv_audio_listen_count = (TextView) itemView.findViewById(R.id.tv_audio_listen_count);
            download_end = (TextView) itemView.findViewById(R.id.download_end);
            download_progress = (DownloadProgress) itemView.findViewById(R.id.download_progress);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), MediaPlayerService.class);
                    // The service receives both the tapped index and the full list, so the index
                    // refers to a position in that list.
                    intent.putExtra(MediaPlayerService.INTENT_LIST_POSITION,getLayoutPosition());
                    intent.putParcelableArrayListExtra("music_list",dataList);
                    v.getContext().startService(intent);
                }
            });
            // The download listener is set only when the inflated layout contains the progress
            // widget.
            if(download_progress != null){
                download_progress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), DownloadService.class);
                        // A single track is wrapped in a new list under "download", so the service
                        // always receives a list even for one item.
                        ArrayList<MusicInfo> musicInfos = new ArrayList<>();
                        musicInfos.add(dataList.get(getLayoutPosition()));
                        intent.putExtra("download",musicInfos);
                        v.getContext().startService(intent);
                    }
                });
            }
        }
    }
}
