/*
 * Shows the detail page of one activity, identified by the act_id intent extra: it fetches the
 * details, fills a header view and an audio list, and mirrors playback and download progress into
 * that list and a bottom player bar. Setup runs onCreate → initToolbar → initViews, which builds
 * the views, both service connections and the adapter, then calls refresh and insert; each server
 * reply goes through updatePage. onResume binds the media player and download services and onPause
 * unbinds them, so the listeners registered on connect only act while the screen is in front.
 * dataList is shared by the adapter, the download listeners and updateListDownloadStatus, and its
 * rows are matched by MusicInfo.equals.
 */
package com.peltatix.twa.activity;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.peltatix.twa.App;
import com.peltatix.twa.R;
import com.peltatix.twa.adapter.ActiveDetailsAdapter;
import com.peltatix.twa.bean.ActiveDetails;
import com.peltatix.twa.bean.MusicInfo;
import com.peltatix.twa.decoration.ListItemDecoration;
import com.peltatix.twa.services.DownloadBinder;
import com.peltatix.twa.services.DownloadService;
import com.peltatix.twa.services.MediaPlayerBinder;
import com.peltatix.twa.services.MediaPlayerService;
import com.peltatix.twa.utils.Url;
import com.peltatix.twa.utils.UserInfo;
import com.peltatix.twa.utils.Util;
import com.peltatix.twa.widgets.MusicController;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.http.Header;

/**
 * 活动详情
 */
public class ActiveDetailsActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView list;
    private SwipeRefreshLayout mSwipeRefresh;
    private LinearLayout internalEmpty, progressContainer;
    private Button btn_reload;
    private FrameLayout listContainer;
    private ImageView iv_active_cover, iv_music_head;
    private TextView tv_active_title, tv_address, tv_time, tv_price, tv_active_description, tv_music_name, tv_music_author;
    View btn_share, btn_collect, btn_download;
    private MusicController musicController;
    View player_bottom;
    Snackbar loadingSnackBar;
    View headView;
    private ActiveDetailsAdapter adapter;
    /**
     * Backing list for the adapter, which holds this same instance, so every change here needs a
     * notify call before it shows; rows are found with indexOf or lastIndexOf, so matching depends
     * on MusicInfo.equals.
     */
    private ArrayList<MusicInfo> dataList;
    LinearLayoutManager mLayoutManager;
    private SharedPreferences preferences;
    private Toolbar toolbar;
    private String title;
    private Intent playIntent, downloadIntent;
    private AudioManager audioManager;//获取音频管理器
    private MediaPlayerBinder binder;
    private ServiceConnection serviceConnection;
    private ServiceConnection downloadConnection;
    private DownloadBinder downloadBinder;
    ActiveDetails activeDetails;
    private MusicInfo musicInfo;
    private String act_id;
    /**
     * pageIndex 1 means the first page, and updatePage clears dataList only then; the scroll
     * listener raises pageIndex only while it is below pageCount.
     */
    int pageIndex = 1;
    int pageCount = 1;
    /**
     * -1 means no row is marked as playing; updatePage adds 1 when it looks up the row view,
     * because child 0 of the list is the header.
     */
    private int playPosition = -1;
    /**
     * lon and lat stay empty until a Lon_lat value containing a comma is parsed, and a tap on the
     * address is ignored while lat is empty.
     */
    String lon = "";
    String lat = "";
    String desc = "";
    /**
     * 0 means the activity is not collected; any other value is the collection id returned by the
     * server, which doCollect sends back to remove it.
     */
    int stow_id = 0;
    boolean isOpened = false;

    /**
     * Only inflates and sets the layout here; initToolbar does the rest of the setup, including
     * initViews, so the views exist before anything reads them.
     */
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
        progressContainer = $(R.id.progressContainer);
        list = $(R.id.list);

        mSwipeRefresh = $(R.id.mSwipeRefresh);
        btn_reload = $(R.id.btn_reload);
        internalEmpty = $(R.id.internalEmpty);
        listContainer = $(R.id.listContainer);
        iv_music_head = $(R.id.iv_music_head);
        tv_music_name = $(R.id.tv_music_name);
        tv_music_author = $(R.id.tv_music_author);
        musicController = $(R.id.musicController);
        player_bottom = $(R.id.player_bottom);

        // The header is inflated with no parent and handed to the adapter as its first row, which
        // is why row views sit one position after their index in dataList.
        headView = getLayoutInflater().inflate(R.layout.header_of_active_details, null);

        iv_active_cover = (ImageView) headView.findViewById(R.id.iv_active_cover);
        tv_active_title = (TextView) headView.findViewById(R.id.tv_active_title);
        tv_address = (TextView) headView.findViewById(R.id.tv_address);
        tv_time = (TextView) headView.findViewById(R.id.tv_time);
        tv_price = (TextView) headView.findViewById(R.id.tv_price);

        btn_share = headView.findViewById(R.id.btn_share);
        btn_collect = headView.findViewById(R.id.btn_collect);
        btn_download = headView.findViewById(R.id.btn_download);
        tv_active_description = (TextView) headView.findViewById(R.id.tv_active_description);
        // The download button is hidden from the start, although its tint and click handler are
        // still set below.
        btn_download.setVisibility(View.GONE);

        // Each header button gets its own tint of the same border drawable: teal for share, blue
        // for collect, orange for download.
        btn_share.setBackgroundDrawable(Util.tintDrawable(R.drawable.border_btn, ColorStateList.valueOf(0xFF2D968A)));
        btn_collect.setBackgroundDrawable(Util.tintDrawable(R.drawable.border_btn, ColorStateList.valueOf(0xFF2D79BB)));
        btn_download.setBackgroundDrawable(Util.tintDrawable(R.drawable.border_btn, ColorStateList.valueOf(0xFFD47D4D)));

        headView.findViewById(R.id.iv_show_more).setOnClickListener(this);
        tv_active_description.setOnClickListener(this);
        musicController.setOnClickListener(this);
        player_bottom.setOnTouchListener(tabTouchListener);
        btn_share.setOnClickListener(this);
        btn_download.setOnClickListener(this);
        btn_collect.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        // On connect, the player binder gets listeners that drive the bottom bar; each one checks
        // that binder is still set and that isPause is false, so callbacks that arrive after
        // unbinding or while paused leave the views alone.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder = (MediaPlayerBinder) service;
                if (binder != null) {
                    binder.setOnPlayStartListener(
                            new MediaPlayerBinder.OnPlayStartListener() {
                                @Override
                                public void onStart(MusicInfo musicInfo) {
                                    if (binder != null && !isPause) {
                                        musicController.setStatus(MusicController.Status.play);
                                        musicController.setProgress(0);
                                        // Progress is reset and the maximum set to the track's
                                        // duration, so later onPlay positions are drawn against
                                        // that maximum.
                                        musicController.setMaxProgress(musicInfo.getAudio_duration());
                                        tv_music_name.setText(musicInfo.getAudio_name());
                                        Glide.with(mContext).load(Url.IMAGE_HOST + musicInfo.getAudio_img()).bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool())).into(iv_music_head);
                                        // lastIndexOf gives -1 when the playing track is not in
                                        // this activity's list, and that -1 goes to the adapter as
                                        // the play position.
                                        changeStatus(dataList.lastIndexOf(musicInfo));
                                        ActiveDetailsActivity.this.musicInfo = musicInfo;
                                        player_bottom.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onChange(MusicInfo musicInfo) {
                                    if (binder != null && !isPause) {
                                        // A track change shows the wait state and the new name and
                                        // cover; progress and maximum are left as they are until
                                        // onStart fires for that track.
                                        musicController.setStatus(MusicController.Status.wait);
                                        tv_music_name.setText(musicInfo.getAudio_name());
                                        Glide.with(mContext).load(Url.IMAGE_HOST + musicInfo.getAudio_img()).bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool())).into(iv_music_head);
                                        changeStatus(dataList.lastIndexOf(musicInfo));
                                        ActiveDetailsActivity.this.musicInfo = musicInfo;
                                        player_bottom.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                    );
                    binder.setOnPlayingListener(
                            new MediaPlayerBinder.OnPlayingListener() {
                                @Override
                                public void onPlay(int currentPosition) {
                                    if (binder != null && !isPause) {
                                        musicController.setProgress(currentPosition);
                                    }
                                }
                            });
                    binder.setOnPlayPauseListener(
                            new MediaPlayerBinder.OnPlayPauseListener() {
                                @Override
                                public void onPause() {
                                    if (binder != null && !isPause) {
                                        musicController.setStatus(MusicController.Status.pause);
                                    }
                                }
                            }
                    );
                    // Completion and error callbacks make no change to the UI here.
                    binder.setOnPlayCompletionListener(
                            new MediaPlayerBinder.OnPlayCompleteListener() {
                                @Override
                                public void onPlayComplete() {
                                }
                            }
                    );
                    binder.setOnPlayErrorListener(
                            new MediaPlayerBinder.OnPlayErrorListener() {
                                @Override
                                public void onPlayError() {
                                }
                            }
                    );
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing binder makes the listener guards above skip any late callback.
                binder = null;
            }
        };

        // On connect, the download binder gets listeners that copy download progress and status
        // into the matching dataList rows.
        downloadConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                downloadBinder = (DownloadBinder) service;
                if (downloadBinder != null) {
                    downloadBinder.setBinderListener(
                            new DownloadBinder.OnServiceBinderListener() {
                                @Override
                                public void loadPageData(ArrayList dataList) {
                                }
                            }
                    );
                    downloadBinder.setDownloadListener(
                            new DownloadBinder.OnDownloadListener() {
                                @Override
                                public void onDownLoading(MusicInfo info, long progress, long maxProgress) {
                                    // Nothing is updated until the adapter exists and the list has
                                    // rows; an event for a track that is not in this list is also
                                    // ignored by the indexOf check below.
                                    if (adapter != null && dataList != null && dataList.size() > 0) {
                                        Log.e("------", dataList.indexOf(info) + "    " + (list.getChildAt(dataList.indexOf(info) + 1) != null));
                                        if (dataList.indexOf(info) > -1) {
                                            dataList.get(dataList.indexOf(info)).setDownLoadStatus(DownloadService.DownLoadStatus.downloading);
                                            dataList.get(dataList.indexOf(info)).setMaxProgress(maxProgress);
                                            dataList.get(dataList.indexOf(info)).setProgress(progress);
                                            // maxProgress must be nonzero here, or the long
                                            // division throws. The percentage is truncated, so
                                            // 2,600 of 10,000 gives 26 and skips the refresh,
                                            // while 2,800 gives 28 and refreshes the whole list;
                                            // this limits notifyDataSetChanged calls to roughly
                                            // every fourth percent.
                                            if ((progress * 100 / maxProgress) % 4 == 0) {//进度百分比为4的倍数时才刷新列表
                                                adapter.notifyDataSetChanged();
                                            }
                                        }


                                    }
                                }
                            }
                    );
                    downloadBinder.setStatusChangeListener(new DownloadBinder.OnDownloadStatusChangeListener() {
                        @Override
                        public void onChange(MusicInfo detailsMusic, DownloadService.DownLoadStatus status) {
                            if (adapter != null && dataList != null && dataList.size() > 0) {
                                // Only the end status is applied here; the downloading state comes
                                // from onDownLoading. The URL carried by the event is copied into
                                // the row as well.
                                if (dataList.indexOf(detailsMusic) > -1 && status == DownloadService.DownLoadStatus.end) {
                                    dataList.get(dataList.indexOf(detailsMusic)).setDownLoadStatus(status);
                                    dataList.get(dataList.indexOf(detailsMusic)).setAudio_url(detailsMusic.getAudio_url());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });

                    //列表已加载时，连接后再刷新下载状态
                    if (!dataList.isEmpty()) {
                        // updatePage and this connect callback can finish in either order;
                        // updateListDownloadStatus returns early while downloadBinder is null, so
                        // whichever runs second does the merge.
                        updateListDownloadStatus();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.e("------", "onServiceDisconnected");
                downloadBinder = null;
            }
        };


        // The progress view shows until the first reply reaches updatePage, which swaps it for the
        // list.
        listContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        dataList = new ArrayList<>();
        // dataList starts empty and is filled in place by updatePage, so the adapter keeps seeing
        // the same list.
        adapter = new ActiveDetailsAdapter(headView, dataList);
        list.setLayoutManager(mLayoutManager = new LinearLayoutManager(mContext));
        list.addItemDecoration(new ListItemDecoration(mContext));
        list.setAdapter(adapter);
        list.setOnScrollListener(onScrollListener);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // The first request needs act_id, which initToolbar reads before calling initViews. insert
        // then records act_id in the local listen table each time the views are set up.
        refresh();
        insert(act_id);
    }

    /**
     * Posts act_id and the current token. The handle is kept in requestHandle so the scroll
     * listener can wait for it to finish and the load-more snackbar can cancel it. On failure,
     * loadingSnackBar is passed as it is, which is null until a load-more has started.
     */
    @Override
    void refresh() {
        super.refresh();
        RequestParams params = new RequestParams();
        params.put("act_id", act_id);
        params.put("token", UserInfo.token);
        requestHandle = Post(Url.ACTIVE_DETAILS, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showLoadFailed(loadingSnackBar);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                updatePage(responseString);
            }
        });

    }

    /**
     * Builds the page from one reply: on page 1 it clears the rows, then fills the header from the
     * act object, appends audio_arr and reapplies download and play state. Later pages append to
     * the rows already there.
     */
    private void updatePage(String data) {
        Log.e("------", data);
        if (pageIndex == 1) {
            dataList.clear();
        }
        listContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        com.alibaba.fastjson.JSONObject mainObject = JSON.parseObject(data);

        // The parsed details are cached in App.activeList under their own act_id, while the header
        // fields below are read from the raw act object.
        activeDetails = JSON.parseObject(mainObject.getString("act"), ActiveDetails.class);
        App.activeList.put(activeDetails.getAct_id(), activeDetails);

        com.alibaba.fastjson.JSONObject _act = mainObject.getJSONObject("act");
        Glide.with(mContext).load(Url.IMAGE_HOST + _act.getString("act_img")).into(iv_active_cover);

        tv_active_title.setText(_act.getString("act_name"));
        tv_address.setText(_act.getString("act_address"));
        tv_active_description.setText(_act.getString("act_desc"));
        tv_time.setText(_act.getString("start_time") + "\n" + _act.getString("end_time"));

        // Status 4 hides the price row; the price text is still set on the hidden view.
        if (_act.getIntValue("status") == 4) {
            headView.findViewById(R.id.price_layout).setVisibility(View.GONE);
        }
        tv_price.setText(_act.getString("act_fares"));

        desc = _act.getString("act_desc");
        //没有坐标的活动不提供地图
        if (_act.getString("Lon_lat") != null && _act.getString("Lon_lat").contains(",")) {
            // Lon_lat holds longitude first and latitude second, so "116.40,39.90" gives lon
            // "116.40" and lat "39.90"; any parts after the second are ignored.
            lat = _act.getString("Lon_lat").split(",")[1];
            lon = _act.getString("Lon_lat").split(",")[0];
        }

        // fastjson's getIntValue returns 0 when stow_id is missing, so a reply without it shows
        // the activity as not collected, and the collect label is set to match.
        stow_id = mainObject.getIntValue("stow_id");
        ((TextView) ((ViewGroup) headView.findViewById(R.id.btn_collect)).getChildAt(0)).setText(stow_id == 0 ? "收藏" : "已收藏");
        // The new tracks are appended after any rows kept from earlier pages.
        dataList.addAll(JSON.parseArray(mainObject.getString("audio_arr"), MusicInfo.class));
        adapter.notifyDataSetChanged();

        // This merges saved download state into the rows just added; if the download service is
        // not yet connected, its connect callback does it instead.
        updateListDownloadStatus();
        mSwipeRefresh.setRefreshing(false);
        if (loadingSnackBar != null)
            loadingSnackBar.dismiss();
        // Marks the playing row again after the list was rebuilt. getChildAt counts only the rows
        // currently laid out and may return null, so the lookup is wrapped and any failure is just
        // logged.
        if (playPosition > -1) {
            try {
                list.getChildAt(playPosition + 1).findViewById(R.id.isPlaying).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the bound download service for the downloads saved under act_id and copies each one's
     * status and URL onto the equal row in dataList. After the loop it refreshes the list once. It
     * does nothing until the service is connected.
     */
    private void updateListDownloadStatus() {
        //下载服务尚未连接时，连接后再刷新
        if (downloadBinder == null) {
            return;
        }
        downloadBinder.setRebackType(DownloadService.SHOW_AUDIO_LIST);
        ArrayList<MusicInfo> downloadDataList = downloadBinder.getPageDownloadData(act_id);
        if (downloadDataList != null && !downloadDataList.isEmpty()) {
            for (int i = 0; i < downloadDataList.size(); i++) {
                if (dataList.indexOf(downloadDataList.get(i)) > -1) {
                    dataList.get(dataList.indexOf(downloadDataList.get(i))).setDownLoadStatus(downloadDataList.get(i).getDownLoadStatus());
                    dataList.get(dataList.indexOf(downloadDataList.get(i))).setAudio_url(downloadDataList.get(i).getAudio_url());
                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    //RecyclerView滚动监听
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        // Loads the next page when the last visible row is within two of the end and the previous
        // request has finished.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: with the header and 21 tracks, itemCount is 22, so reaching row 20 starts a
            // load when pageIndex is below pageCount.
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            int totalItemCount = mLayoutManager.getItemCount();
            if (pageIndex < pageCount) {
                // isFinished keeps a second request from starting while one is in flight;
                // pageIndex is raised before refresh so updatePage treats the reply as a later
                // page and appends.
                if (lastVisibleItem >= totalItemCount - 2 && requestHandle.isFinished()) {
                    pageIndex++;
                    loadingSnackBar = Snackbar.with(mContext).text("正在加载更多...").actionLabel("取消").duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE).color(0xFF434142).actionListener(new ActionClickListener() {
                        @Override
                        public void onActionClicked(Snackbar snackbar) {
                            if (requestHandle != null) {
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
     * Reads title and act_id from the intent before initViews, because initViews issues the first
     * request with act_id. The two service intents are created afterwards; they are first used in
     * onResume, which runs after onCreate.
     */
    public void initToolbar() {
        super.initToolbar();
        toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        title = getIntent().getStringExtra("title");
        act_id = getIntent().getStringExtra("act_id");
        setTitle(title);
        initViews();
        playIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
        downloadIntent = new Intent(getApplicationContext(), DownloadService.class);
    }

    /**
     * Passes the row to mark as playing to the adapter, where -1 means none.
     */
    private void changeStatus(int position) {
        adapter.setPlayPosition(position);
    }

    /**
     * Binds both services on each resume, which pairs with the unbinds in onPause. The download
     * intent carries the list type and act_id.
     */
    @Override
    protected void onResume() {
        super.onResume();
        changeStatus(playPosition);
        bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        downloadIntent.putExtra("type", DownloadService.SHOW_AUDIO_LIST);
        downloadIntent.putExtra("act_id", act_id);
        bindService(downloadIntent, downloadConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Clears the playing mark and unbinds both services. After finish has set the connections to
     * null, the null checks skip these calls, so the same connection is not unbound twice.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("------", "pause");
        changeStatus(-1);
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        if (downloadConnection != null) {
            unbindService(downloadConnection);
        }
    }

    //创建menu
    public boolean onCreateOptionsMenu(final Menu menu) {
        // A submitted search opens the search result screen with the query and act_id, then
        // collapses the search view. Text changes are consumed without filtering anything.
        getMenuInflater().inflate(R.menu.menu_acive_details, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setQueryHint("搜索");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(mContext, SearchResultActiveDetails.class);
                intent.putExtra("search", query);
                intent.putExtra("act_id", act_id);
                startActivity(intent);
                menu.findItem(R.id.menu_search).collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
        return true;
    }

    //顶部menu点击事件
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here, and it shares the page title; any other item falls
        // through to the superclass.
        boolean isHandle = true;
        if (item.getItemId() == R.id.menu_share) {
            Util.share(this, title, new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {
                }
            });
        } else {
            isHandle = super.onOptionsItemSelected(item);
        }
        return isHandle;
    }


    /**
     * Turns a tap or a horizontal swipe on the bottom bar into an action. It returns true for
     * every event, so the bar's own click handling never receives them.
     */
    View.OnTouchListener tabTouchListener = new View.OnTouchListener() {
        float pointX = 0f;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pointX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    // The distance is in view pixels. Down at x 200: release at 215 moves 15 and
                    // opens the player screen; release at 120 moves 80 to the left and asks for
                    // the previous track; release at 260 moves 60 to the right and asks for the
                    // next track.
                    if (Math.abs(pointX - event.getX()) < 30) {
                        moveToNextPage(MusicPlayerActivity.class);
                    } else {
                        if (pointX - event.getX() > 0) {
                            binder.setControlCommand(MediaPlayerService.CONTROL_COMMAND_PREVIOUS);
                        } else {
                            binder.setControlCommand(MediaPlayerService.CONTROL_COMMAND_NEXT);
                        }
                    }
                    break;
            }
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_bottom:
                moveToNextPage(MusicPlayerActivity.class);
                break;
            case R.id.musicController:
                binder.setControlCommand(MediaPlayerService.CONTROL_COMMAND_PLAY);
                break;
            case R.id.btn_download:
                showShortToast("已添加到下载队列");
                // The whole dataList goes to DownloadService as the download extra, so every track
                // of the activity is queued at once.
                downloadIntent.putExtra("download", dataList);
                startService(downloadIntent);
                break;
            case R.id.tv_address:
                // With no coordinates parsed, a tap on the address does nothing, so the map page
                // is never opened with empty values.
                if (lat.isEmpty())
                    break;
                Bundle bundle = new Bundle();
                bundle.putString("lon", lon);
                bundle.putString("lat", lat);
                moveToNextPage(MapGuideActivity.class, bundle);
                break;
            case R.id.btn_share:
                Util.share(this, title, new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {
                    }
                });
                break;
            case R.id.btn_collect:
                doCollect();
                break;
            case R.id.tv_active_description:
            case R.id.iv_show_more:
                Log.e("-----", tv_active_description.getMaxLines() + "");
                // The description and the arrow toggle together: expanded lifts the line limit and
                // turns the arrow 180 degrees, collapsed returns to two lines and resets the
                // arrow.
                if (!isOpened) {
                    tv_active_description.setMaxLines(Integer.MAX_VALUE);
                    findViewById(R.id.iv_show_more).setRotation(180);
                    isOpened = true;
                } else {
                    tv_active_description.setMaxLines(2);
                    findViewById(R.id.iv_show_more).setRotation(0);
                    isOpened = false;
                }
                break;
        }
    }

    /**
     * Toggles the collected state on the server. With no token it offers a login dialog instead.
     * stow_type is 1 to add when stow_id is 0 and 2 to remove otherwise. The local state and label
     * change only when the reply code is 0; any other code leaves both unchanged and shows
     * nothing.
     */
    private void doCollect() {
        if (UserInfo.token.isEmpty()) {
            new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("需要登录后才能收藏").setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    moveToNextPage(LoginActivity.class);
                }
            }).setNegativeButton("取消", null).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("token", UserInfo.token);
            params.put("act_theme_id", act_id);
            params.put("stow_id", stow_id);
            // When adding, the returned stow_id is stored so a later tap sends it back for
            // removal.
            params.put("stow_type", stow_id == 0 ? 1 : 2);
            Post(Url.DO_STOW, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    showShortToast("网络连接失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("------", responseString);
                    com.alibaba.fastjson.JSONObject mainObject = JSON.parseObject(responseString);
                    // fastjson's getIntValue returns 0 when code is missing, so a reply without a
                    // code counts as success.
                    if (mainObject.getIntValue("code") == 0) {
                        if (stow_id == 0) {
                            showShortToast("收藏成功");
                            stow_id = mainObject.getIntValue("stow_id");
                            ((TextView) ((ViewGroup) headView.findViewById(R.id.btn_collect)).getChildAt(0)).setText("已收藏");
                        } else {
                            showShortToast("取消收藏成功");
                            stow_id = 0;
                            ((TextView) ((ViewGroup) headView.findViewById(R.id.btn_collect)).getChildAt(0)).setText("收藏");
                        }
                    }
                }
            });
        }
    }

    /**
     * Each unbind is wrapped, because onPause may already have unbound the connection and a second
     * unbind throws. Setting the field to null stops any later attempt.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    /**
     * Does the same unbinding as onDestroy, but earlier. Because the fields are null afterwards,
     * the unbinds in onPause and onDestroy are skipped.
     */
    @Override
    public void finish() {
        super.finish();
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

    /**
     * Adds a row with act_id to the listen table each time it runs, and any database error is only
     * logged.
     */
    private void insert(String act_id) {
        try {
            SQLiteDatabase dbBasic = App.dbOpenHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("act_id", act_id);
            dbBasic.insert("listen", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the result to the Umeng SSO handler registered for this request code, so a share
     * login started from this page can finish; other request codes find no handler and are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
