/*
 * Lists MusicInfo tracks below a fixed header view. Adapter position 0 is always the header, and
 * position p>0 shows dataList[p-1], so the item count is the list size plus one. Each track row
 * shows a cover, title, listen count, a playing marker, and either a finished-download label or a
 * DownloadProgress bar. Tapping a row starts MediaPlayerService with the whole list and the
 * track's index. Tapping the progress bar starts DownloadService with a one-item list. Inside
 * DownloadAciveDetailsActivity, a confirmed long press calls that activity's deleteAudio with the
 * track's index.
 */
package com.peltatix.twa.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatix.twa.R;
import com.peltatix.twa.activity.DownloadAciveDetailsActivity;
import com.peltatix.twa.bean.MusicInfo;
import com.peltatix.twa.services.DownloadService;
import com.peltatix.twa.services.MediaPlayerService;
import com.peltatix.twa.utils.Url;
import com.peltatix.twa.widgets.DownloadProgress;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ActiveDetailsAdapter extends RecyclerView.Adapter<ActiveDetailsAdapter.ViewHolder> {
    /**
     * Must not be null. The same view instance becomes the item view of the position-0 holder.
     */
    private View header = null;
    private ArrayList<MusicInfo> dataList = null;
    /**
     * A dataList index, not an adapter position; -1 means no track is marked as playing.
     */
    private int play_position = -1;

    public ActiveDetailsAdapter(View header,ArrayList<MusicInfo> dataList) {
        if(header == null){
            throw new IllegalArgumentException("header 怎么可以是空呢");
        }
        this.header = header;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 wraps the supplied header. Every other type inflates a new track row that
        // shares the same list.
        return viewType == 0 ? new ViewHolder(header,dataList) : new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_of_active_details, null),dataList);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The header row has no track data, so nothing is bound for position 0.
        if (position != 0) {
            MusicInfo musicInfo = dataList.get(position - 1);
            Glide.with(holder.iv_audio_cover.getContext()).load(Url.IMAGE_HOST + musicInfo.getAudio_img()).centerCrop().into(holder.iv_audio_cover);
            holder.tv_audio_title.setText(musicInfo.getAudio_name());
            holder.tv_audio_listen_count.setText(musicInfo.getListen_num() + " 听过");
            // Exactly one of these two views is visible: status end shows the finished label, and
            // any other status shows the progress bar.
            holder.download_end.setVisibility(dataList.get(position -1).getDownLoadStatus() == DownloadService.DownLoadStatus.end?View.VISIBLE:View.GONE);
            holder.download_progress.setVisibility(dataList.get(position -1).getDownLoadStatus() == DownloadService.DownLoadStatus.end?View.GONE:View.VISIBLE);
            // The index is shifted by the header. For example, play_position 2 marks adapter
            // position 3, which is dataList index 2. With -1, no row matches.
            holder.itemView.findViewById(R.id.isPlaying).setVisibility(play_position + 1 == position?View.VISIBLE:View.GONE);

            // The maximum is set before the current value, both taken from the MusicInfo.
            holder.download_progress.setMaxProgress(musicInfo.getMaxProgress());
            holder.download_progress.setProogress(musicInfo.getProgress());
        }

    }

    /**
     * Callers pass a dataList index. The whole list is redrawn because both the old and the new
     * marked rows change.
     */
    public void setPlayPosition(int position){
        play_position = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra row is the header at position 0.
        return dataList.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // View type 0 is the header and 1 is a track row. onCreateViewHolder relies on this split.
        return position == 0?0:1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_audio_cover;
        private TextView tv_audio_title;
        private TextView tv_audio_listen_count;
        private TextView download_end;
        private DownloadProgress download_progress;

        /**
         * Each listener reads getLayoutPosition when it fires and subtracts 1 to turn the adapter
         * position into a dataList index.
         */
        public ViewHolder(View itemView, final ArrayList<MusicInfo> dataList) {
            super(itemView);
            iv_audio_cover = itemView.findViewById(R.id.iv_audio_cover);
            tv_audio_title = itemView.findViewById(R.id.tv_audio_title);
            tv_audio_listen_count = itemView.findViewById(R.id.tv_audio_listen_count);
            download_end = itemView.findViewById(R.id.download_end);
            download_progress = itemView.findViewById(R.id.download_progress);
            if(getLayoutPosition() == 0){
               itemView.setOnClickListener(null);
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //开始播放音乐
                        if(getLayoutPosition() != 0){
                            // The full list and the tapped track's index are sent together;
                            // position 1, for example, sends index 0.
                            Intent intent = new Intent(v.getContext(), MediaPlayerService.class);
                            intent.putExtra(MediaPlayerService.INTENT_LIST_POSITION,getLayoutPosition() -1);
                            intent.putParcelableArrayListExtra("music_list",dataList);
                            v.getContext().startService(intent);
                        }
                    }
                });
            }

            //开始下载音频
            if(getLayoutPosition() != 0){
                // The null check guards holders whose view has no download_progress view.
                if(download_progress != null){
                    download_progress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent downloadIntent = new Intent(v.getContext(), DownloadService.class);
                            ArrayList<MusicInfo> musicInfos = new ArrayList<>();
                            // Only the tapped track goes into a new list, which is passed under
                            // the key "download".
                            musicInfos.add(dataList.get(getLayoutPosition() - 1));
                            downloadIntent.putExtra("download", musicInfos);
                            v.getContext().startService(downloadIntent);
                        }
                    });
                }
            }

            if(getLayoutPosition() != 0) {
                // The long-press delete is attached only when the context's simple class name
                // matches exactly. This is what makes the cast further down hold.
                if ("DownloadAciveDetailsActivity".equals(itemView.getContext().getClass().getSimpleName())) {
                    itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(final View v) {
                            if (getLayoutPosition() == 0) {//头部不提供删除
                                return false;
                            }
                            new AlertDialog.Builder(v.getContext()).setTitle("温馨提示").setMessage("删除此下载?").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((DownloadAciveDetailsActivity)(v.getContext())).deleteAudio(getLayoutPosition() - 1);//从0开始，头部算part:0
                                }
                            }).setNegativeButton("取消", null).show();
                            // Returning true consumes the long press, so the play click does not
                            // also fire.
                            return true;
                        }
                    });
                }
            }

        }
    }
}
