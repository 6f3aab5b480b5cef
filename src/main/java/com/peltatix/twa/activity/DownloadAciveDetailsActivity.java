/*
 * Shows the offline copy of a downloaded event, with event details in a header and the saved audio
 * entries in a list below it. onCreate calls initToolbar, which reads the event id from the intent
 * and then calls initViews. initViews builds the list and binds DownloadService. Once the service
 * connects, the binder listener receives the page data and showDownloads fills the header and the
 * list. deleteAudio removes one entry through the binder and closes the screen when none remain,
 * and onDestroy releases the binding.
 */
package com.peltatix.twa.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peltatix.twa.R;
import com.peltatix.twa.adapter.ActiveDetailsAdapter;
import com.peltatix.twa.bean.ActiveDetails;
import com.peltatix.twa.bean.MusicInfo;
import com.peltatix.twa.decoration.ListItemDecoration;
import com.peltatix.twa.services.DownloadBinder;
import com.peltatix.twa.services.DownloadService;

import java.io.File;
import java.util.ArrayList;

/**
 * 已下载活动的离线详情：从下载服务读取保存的活动和音频，播放本地文件，长按删除
 */
public class DownloadAciveDetailsActivity extends BaseActivity {
    private View headView;
    /**
     * Backs the adapter and is cleared and refilled in place, so the adapter always holds the same
     * list object.
     */
    private ArrayList<MusicInfo> dataList = new ArrayList<>();
    private ActiveDetailsAdapter adapter;
    /**
     * Event id as a string, made from the intent's integer extra; for example 42 becomes "42", and
     * a missing extra gives "0".
     */
    private String act_id;
    private DownloadBinder downloadBinder;
    /**
     * The listener is registered before getPageDownloadData is called, so the service's reply for
     * this event reaches showDownloads.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadBinder) service;
            downloadBinder.setBinderListener(new DownloadBinder.OnServiceBinderListener() {
                @Override
                public void loadPageData(ArrayList data) {
                    showDownloads(data);
                }
            });
            downloadBinder.getPageDownloadData(act_id);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadBinder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_active_details, null);
        setContentView(rootView);
        initToolbar();
    }

    @Override
    public void initViews() {
        super.initViews();
        headView = getLayoutInflater().inflate(R.layout.header_of_active_details, null);
        ((View) headView.findViewById(R.id.btn_share).getParent()).setVisibility(View.GONE);
        adapter = new ActiveDetailsAdapter(headView, dataList);
        RecyclerView list = $(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(mContext));
        list.addItemDecoration(new ListItemDecoration(mContext));
        list.setAdapter(adapter);
        // Pull-to-refresh is turned off because the list is filled from the service rather than
        // reloaded by the user.
        $(R.id.mSwipeRefresh).setEnabled(false);
        Intent downloadIntent = new Intent(getApplicationContext(), DownloadService.class);
        // The type and act_id extras tell the service what is being asked for; act_id is already
        // set here because initToolbar assigns it before it calls this method.
        downloadIntent.putExtra("type", DownloadService.SHOW_AUDIO_LIST);
        downloadIntent.putExtra("act_id", act_id);
        bindService(downloadIntent, downloadConnection, BIND_AUTO_CREATE);
    }

    /**
     * Runs from the binder listener with the saved audio list. It hides the progress view and
     * fills the header from the event stored in the service, putting start and end time on
     * separate lines. It then replaces the list content.
     */
    private void showDownloads(ArrayList<MusicInfo> downloads) {
        $(R.id.progressContainer).setVisibility(View.GONE);
        ActiveDetails active = downloadBinder.getActiveDetails(act_id);
        ((TextView) headView.findViewById(R.id.tv_active_title)).setText(active.getAct_name());
        ((TextView) headView.findViewById(R.id.tv_address)).setText(active.getAct_address());
        ((TextView) headView.findViewById(R.id.tv_time)).setText(active.getStart_time() + "\n" + active.getEnd_time());
        ((TextView) headView.findViewById(R.id.tv_price)).setText(active.getAct_fares());
        ((TextView) headView.findViewById(R.id.tv_active_description)).setText(active.getAct_desc());
        dataList.clear();
        dataList.addAll(downloads);
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除一条下载及其文件，删除最后一条时同时删除活动
     */
    public void deleteAudio(int position) {
        // The entry is taken out of the list first, so position must be a valid index into
        // dataList; for example, with three entries, position 1 removes the middle one.
        MusicInfo musicInfo = dataList.remove(position);
        downloadBinder.downloadDelAudio(act_id, musicInfo.getAudio_id());
        // The file at the audio URL path is deleted only when the entry's status is end; otherwise
        // only the service record is removed.
        if (musicInfo.getDownLoadStatus() == DownloadService.DownLoadStatus.end)
            new File(musicInfo.getAudio_url()).delete();
        adapter.notifyDataSetChanged();
        // Once the last entry is gone, the event record is removed as well and the screen closes,
        // so no empty event is left behind.
        if (dataList.isEmpty()) {
            downloadBinder.downloadDelaActive(act_id);
            finish();
        }
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getIntent().getStringExtra("title"));
        // Must run before initViews, which sends act_id to the service.
        act_id = String.valueOf(getIntent().getIntExtra("act_id", 0));
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the connection that initViews bound.
        unbindService(downloadConnection);
    }
}
