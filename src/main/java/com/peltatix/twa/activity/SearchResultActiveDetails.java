/*
 * Lists the audio tracks of one activity that match a search term, loaded page by page into a
 * vertical list, and marks which row is playing and how far each download has gone. initToolbar
 * reads the intent extras and builds the service intents, then initViews creates the list, the two
 * service connections and the first request. onResume binds the media player and download services
 * and onPause unbinds them, so each resume re-attaches the binder listeners, which write playback
 * and download state into dataList rows and redraw through the adapter. refresh sends the page in
 * pageIndex, and updatePage replaces or appends rows and then reapplies download statuses.
 */
package com.peltatix.twa.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.twa.R;
import com.peltatix.twa.adapter.SearchActiveDetailsAdapter;
import com.peltatix.twa.bean.MusicInfo;
import com.peltatix.twa.decoration.ListItemDecoration;
import com.peltatix.twa.services.DownloadBinder;
import com.peltatix.twa.services.DownloadService;
import com.peltatix.twa.services.MediaPlayerBinder;
import com.peltatix.twa.services.MediaPlayerService;
import com.peltatix.twa.utils.Url;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.ArrayList;

import org.apache.http.Header;

public class SearchResultActiveDetails extends BaseActivity {

    private Toolbar toolbar;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView list;
    private LinearLayout internalEmpty;
    private FrameLayout listContainer;
    private Button btn_reload;
    private LinearLayout progressContainer;
    private ArrayList<MusicInfo> dataList;
    private SearchActiveDetailsAdapter adapter;

    LinearLayoutManager mLayoutManager;

    int pageIndex = 1;
    int pageCount = 1;
    Snackbar loadingSnackBar;
    /**
     * Activity id from the intent. It scopes the search request, the download service binding and
     * the lookup of saved download entries.
     */
    private String act_id = "";
    String searchContent = "";
    RequestHandle requestHandle;
    /**
     * Last track the player reported as started or changed. Its row index is sent to the adapter
     * again on scroll and on relayout.
     */
    private MusicInfo musicInfo;
    private Intent playIntent;
    private Intent downloadIntent;
    /**
     * Only a non-negative value makes the layout listener show a row's playing indicator.
     */
    private int playPosition = -1;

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
        dataList = new ArrayList<>();
        progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
        list = (RecyclerView) findViewById(R.id.list);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefresh);
        btn_reload = (Button) findViewById(R.id.btn_reload);
        internalEmpty = (LinearLayout) findViewById(R.id.internalEmpty);
        listContainer = (FrameLayout) findViewById(R.id.listContainer);

        listContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);

        adapter = new SearchActiveDetailsAdapter(dataList);
        list.setLayoutManager(mLayoutManager = new LinearLayoutManager(mContext));
        list.addItemDecoration(new ListItemDecoration(mContext));
        list.setAdapter(adapter);
        list.setOnScrollListener(onScrollListener);
        // Used by every bind from onResume. On connect it registers listeners so that the playing
        // track's row follows the player.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder = (MediaPlayerBinder) service;
                if (binder != null) {
                    binder.setOnPlayStartListener(new MediaPlayerBinder.OnPlayStartListener() {
                        @Override
                        public void onStart(MusicInfo musicInfo) {
                            // The row is found with lastIndexOf, so a track not on the loaded
                            // pages sends -1 to the adapter.
                            changeStatus(dataList.lastIndexOf(musicInfo));
                            SearchResultActiveDetails.this.musicInfo = musicInfo;
                        }

                        @Override
                        public void onChange(MusicInfo musicInfo) {
                            changeStatus(dataList.lastIndexOf(musicInfo));
                            SearchResultActiveDetails.this.musicInfo = musicInfo;
                        }
                    });
                    binder.setOnPlayingListener(new MediaPlayerBinder.OnPlayingListener() {
                        @Override
                        public void onPlay(int currentPosition) {

                        }
                    });
                    binder.setOnPlayPauseListener(new MediaPlayerBinder.OnPlayPauseListener() {
                        @Override
                        public void onPause() {

                        }
                    });
                    binder.setOnPlayCompletionListener(new MediaPlayerBinder.OnPlayCompleteListener() {
                        @Override
                        public void onPlayComplete() {

                        }
                    });
                    binder.setOnPlayErrorListener(new MediaPlayerBinder.OnPlayErrorListener() {
                        @Override
                        public void onPlayError() {

                        }
                    });
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared so that onDestroy and finish skip listener removal on a binder that has
                // gone away.
                binder = null;
            }
        };

        // On connect, statuses are copied onto rows already loaded. If the list is still empty,
        // updatePage does this after the first page arrives.
        downloadConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                downloadBinder = (DownloadBinder) service;
                if (downloadBinder != null) {
                    if (!dataList.isEmpty()) {
                        updateListDownloadStatus();
                    }

                    downloadBinder.setBinderListener(new DownloadBinder.OnServiceBinderListener() {
                        @Override
                        public void loadPageData(ArrayList pageData) {

                        }
                    });
                    downloadBinder.setDownloadListener(new DownloadBinder.OnDownloadListener() {
                        @Override
                        public void onDownLoading(MusicInfo musicInfo, long progress, long maxProgress) {
                            // Only tracks present in the current list are updated, and the row is
                            // looked up again with indexOf for each setter call.
                            if (adapter != null && dataList != null && dataList.size() > 0 && dataList.indexOf(musicInfo) > -1) {
                                dataList.get(dataList.indexOf(musicInfo)).setDownLoadStatus(DownloadService.DownLoadStatus.downloading);
                                dataList.get(dataList.indexOf(musicInfo)).setMaxProgress(maxProgress);
                                dataList.get(dataList.indexOf(musicInfo)).setProgress(progress);

                                // Only redraw the list at every fourth percent of progress
                                if (100 * progress / maxProgress % 4 == 0) {
                                    // Example: progress 1300 of 5000 gives 130000 / 5000 = 26, and
                                    // 26 % 4 = 2, so there is no redraw; at 1400 the value is 28,
                                    // which redraws. Because of integer division, several progress
                                    // calls can fall in the same percent, and each of them
                                    // redraws.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                    downloadBinder.setStatusChangeListener(new DownloadBinder.OnDownloadStatusChangeListener() {
                        @Override
                        public void onChange(MusicInfo musicInfo, DownloadService.DownLoadStatus status) {
                            if (adapter != null && dataList != null && dataList.size() > 0 && dataList.indexOf(musicInfo) > -1) {
                                // Only the end status is copied to the row, together with the
                                // service's audio URL for that track; other status changes are not
                                // shown on this screen.
                                if (status == DownloadService.DownLoadStatus.end) {
                                    dataList.get(dataList.indexOf(musicInfo)).setDownLoadStatus(status);
                                    dataList.get(dataList.indexOf(musicInfo)).setAudio_url(musicInfo.getAudio_url());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                downloadBinder = null;
            }
        };

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                refresh();
            }
        });

        refresh();
    }


    @Override
    public void refresh() {
        super.refresh();
        RequestParams params = new RequestParams();
        // The search term, the activity id and the page are always sent, even when empty.
        params.put("audio_name", searchContent);
        params.put("act_id", act_id);
        params.put("pageNO", pageIndex);
        requestHandle = Post(Url.ACTIVE_DETAILS, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The page that failed is asked for again by the next scroll.
                if (pageIndex > 1)
                    pageIndex--;
                showLoadFailed(loadingSnackBar);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                updatePage(responseString);
            }
        });
    }

    private void updatePage(String data) {
        Log.e("------", data);
        // Page one replaces the rows and later pages append. With 15 rows per page, pages 1 and 2
        // give 30 rows, and a pull-to-refresh back to page 1 gives 15.
        if (pageIndex == 1) {
            dataList.clear();
        }
        listContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        JSONObject mainObject = JSON.parseObject(data);
        // getIntValue yields 0 when maxPage is missing, so the scroll listener stops asking for
        // pages.
        pageCount = mainObject.getIntValue("maxPage");
        dataList.addAll(JSON.parseArray(mainObject.getString("audio_arr"), MusicInfo.class));
        adapter.notifyDataSetChanged();
        // Runs after the rows are replaced so restored statuses land on the new items; when the
        // download service has not connected yet, its connection runs it instead.
        updateListDownloadStatus();
        mSwipeRefresh.setRefreshing(false);
        if (loadingSnackBar != null)
            loadingSnackBar.dismiss();

        // A listener is registered on every updatePage call. On each relayout it sends the playing
        // row to the adapter again, and it shows the indicator view only while playPosition is
        // non-negative.
        list.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                changeStatus(dataList.lastIndexOf(musicInfo));
                if (playPosition > -1) {
                    list.getChildAt(playPosition).findViewById(R.id.isPlaying).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Does nothing until the download service has connected. It asks the binder for the saved
     * entries of this act_id and copies each entry's status onto the row that matches it by
     * indexOf. Entries not in the list are skipped, and the adapter is redrawn only when entries
     * came back.
     */
    private void updateListDownloadStatus() {
        if (downloadBinder == null) {
            return;
        }
        downloadBinder.setRebackType(DownloadService.SHOW_AUDIO_LIST);
        ArrayList<MusicInfo> downloadDataList = downloadBinder.getPageDownloadData(act_id);
        if (downloadDataList != null && !downloadDataList.isEmpty()) {
            for (int i = 0; i < downloadDataList.size(); i++) {
                if (dataList.indexOf(downloadDataList.get(i)) > -1) {
                    dataList.get(dataList.indexOf(downloadDataList.get(i))).setDownLoadStatus(downloadDataList.get(i).getDownLoadStatus());
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Both the search and act_id extras must be present. They are read before initViews, so
        // the first refresh and the later download binding use them. The service intents are built
        // here because onResume binds with them.
        searchContent = getIntent().getStringExtra("search").trim();
        act_id = getIntent().getStringExtra("act_id").trim();
        playIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
        downloadIntent = new Intent(getApplicationContext(), DownloadService.class);

        setTitle("搜索：" + searchContent);
        initViews();
    }

    // Loads the next page once the list is scrolled near its end
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Re-applies the playing track's position on every scroll so recycled rows keep the
            // adapter's marker.
            changeStatus(dataList.lastIndexOf(musicInfo));
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = mLayoutManager.getItemCount();
            // Example: 30 items, last visible 28, pageIndex 2, pageCount 4 gives 28 >= 28, so page
            // 3 is requested.
            if (pageIndex < pageCount && lastVisibleItem >= totalItemCount - 2) {
                // A running request blocks another, so scroll events during loading neither skip a
                // page nor request one twice.
                if (requestHandle.isFinished()) {
                    // Advanced before refresh, which reads it; onFailure steps it back by one.
                    pageIndex++;
                    loadingSnackBar = Snackbar.with(mContext)
                            .text("正在加载更多...")
                            .actionLabel("取消")
                            .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                            .color(0xFF434142)
                            .actionListener(new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    if (requestHandle != null) {
                                        // The snackbar's action cancels the page request in
                                        // flight.
                                        requestHandle.cancel(true);
                                    }
                                }
                            }).actionColor(getResources().getColor(R.color.white));
                    refresh();
                    SnackbarManager.show(loadingSnackBar, listContainer);
                }
            }
        }
    };

    /**
     * Only forwards the index, so -1 reaches the adapter whenever the track is not in dataList.
     */
    private void changeStatus(int position) {
        adapter.setPlayPosition(position);
    }

    private MediaPlayerBinder binder;
    private ServiceConnection serviceConnection;
    private ServiceConnection downloadConnection;
    private DownloadBinder downloadBinder;

    @Override
    protected void onResume() {
        super.onResume();
        // Because binding happens in onResume and unbinding in onPause, both onServiceConnected
        // callbacks run again on each return to the screen and register their listeners afresh.
        bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // The download intent carries the list type and this act_id as extras.
        downloadIntent.putExtra("type", DownloadService.SHOW_AUDIO_LIST);
        downloadIntent.putExtra("act_id", act_id);
        bindService(downloadIntent, downloadConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null checks skip connections that finish has already unbound and cleared.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        if (downloadConnection != null) {
            unbindService(downloadConnection);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are cleared so the services stop calling into a finished screen; a binder that
        // never connected has none to clear.
        if (binder != null) {
            binder.setOnModeChangeListener(null);
            binder.setOnPlayCompletionListener(null);
            binder.setOnPlayErrorListener(null);
            binder.setOnPlayingListener(null);
            binder.setOnPlayPauseListener(null);
            binder.setOnPlayStartListener(null);
        }
        if (downloadBinder != null) {
            downloadBinder.setBinderListener(null);
            downloadBinder.setStatusChangeListener(null);
            downloadBinder.setDownloadListener(null);
        }
        // Unbinding a connection that onPause already unbound makes Android throw
        // IllegalArgumentException, which the catch absorbs. The field is then nulled so that
        // later cleanup skips it.
        if (serviceConnection != null) {
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            serviceConnection = null;
        }
        if (downloadConnection != null) {
            try {
                unbindService(downloadConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            downloadConnection = null;
        }
    }

    @Override
    public void finish() {
        // finish runs before onPause and onDestroy. Because it nulls both connections, their later
        // unbind steps are skipped, and the binder listeners are removed at once instead of
        // waiting for the screen to be destroyed.
        super.finish();
        if (binder != null) {
            binder.setOnModeChangeListener(null);
            binder.setOnPlayCompletionListener(null);
            binder.setOnPlayErrorListener(null);
            binder.setOnPlayingListener(null);
            binder.setOnPlayPauseListener(null);
            binder.setOnPlayStartListener(null);
        }
        if (downloadBinder != null) {
            downloadBinder.setBinderListener(null);
            downloadBinder.setStatusChangeListener(null);
            downloadBinder.setDownloadListener(null);
        }
        if (serviceConnection != null) {
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            serviceConnection = null;
        }
        if (downloadConnection != null) {
            try {
                unbindService(downloadConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            downloadConnection = null;
        }
    }
}
