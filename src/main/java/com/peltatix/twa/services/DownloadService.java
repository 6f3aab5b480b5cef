/*
 * Queues audio downloads grouped by activity id, downloads them one at a time over HTTP into
 * App.downloadFile, and records activities and audio items in the SQLite tables active and
 * downloadInfo so the queue survives a restart. onCreate rebuilds the in-memory queue from the
 * database, then starts the first waiting download. onStartCommand takes new items, merges them
 * into their group, saves them and starts downloading. Each finished request starts the next
 * waiting item from onFinish. Clients drive the queue through DownloadBinder and hear about
 * progress and status through its listeners.
 */
package com.peltatix.twa.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.peltatix.twa.App;
import com.peltatix.twa.activity.BaseActivity;
import com.peltatix.twa.bean.ActiveDetails;
import com.peltatix.twa.bean.MusicInfo;
import com.peltatix.twa.utils.Url;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Keeps activeId and downloadActiveDetailses as parallel lists: index i in each refers to the same
 * activity, and downloadGroup maps that activity id to its audio items. Any code that adds or
 * removes a group must update all three together, or the index lookups in startDownload and its
 * callbacks point at the wrong group.
 */
public class DownloadService extends Service {
    /**
     * Maps an activity id to its audio items, in the order they were queued or loaded.
     */
    HashMap<Integer, ArrayList<MusicInfo>> downloadGroup = new HashMap<>();
    /**
     * Sets the order in which groups are scanned for the next download.
     */
    ArrayList<Integer> activeId = new ArrayList<>();
    ArrayList<ActiveDetails> downloadActiveDetailses = new ArrayList<>();//下载的Active
    /**
     * Indices of the item being downloaded, into activeId and into that group's list; the HTTP
     * callbacks use them to find the item whose status they change.
     */
    int downloadActivePosition = 0, downloadAudioPosition = 0;
    boolean canFinish;
    /**
     * Handle of the request in flight; startDownload starts nothing new while it is unfinished.
     */
    RequestHandle requestHandle;
    DownloadBinder mBinder;
    /**
     * The item in flight; onSuccess replaces its audio_url with the local file path.
     */
    private MusicInfo downloadMusic;//当前下载对象
    public static final int SHOW_ACTIVE_LIST = 0;
    public static final int SHOW_AUDIO_LIST = 1;
    /**
     * Which page the bound client shows, SHOW_ACTIVE_LIST or SHOW_AUDIO_LIST; it decides which
     * data is pushed to binderListener.
     */
    private int rebackType = SHOW_ACTIVE_LIST;
    /**
     * Empty when no audio page is shown.
     */
    private String pageAct_id = "";//当前显示界面的ID
    private boolean repeatDownlaod = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // loadActive must run before loadDownloadGroup, because the latter queries one group per
        // id that loadActive put into activeId.
        loadActive();//读取active
        loadDownloadGroup();/*读取activeID中的downloadAudio*/
        mBinder = new DownloadBinder();
        // The binder is created and wired before startDownload, so the download callbacks always
        // find a non-null mBinder.
        mBinder.setOnDownloadControl(new DownloadBinder.OnDownloadControl() {
            @Override
            public void pause() {

            }

            @Override
            public void delActive(String act_id) {
                // The id is parsed once per use, so a non-numeric act_id throws
                // NumberFormatException before anything is removed.
                downloadGroup.remove(Integer.parseInt(act_id));
                // The index must be read while activeId still holds the id; removing from activeId
                // first would make indexOf return -1 here. An int index is passed, so remove works
                // by position, not by value.
                downloadActiveDetailses.remove(activeId.indexOf(Integer.parseInt(act_id)));
                // indexOf returns an int, so this calls remove(int) and drops the entry at that
                // position rather than looking for an equal Integer.
                activeId.remove(activeId.indexOf(Integer.parseInt(act_id)));
                downloadActivePosition = 0;//位置可能已超出缩短后的activeId
                // Deletes the activity row and all of its audio rows, so the group is not rebuilt
                // by loadActive and loadDownloadGroup on the next start.
                SQLiteDatabase database = App.dbOpenHelper.getWritableDatabase();
                database.delete("active", "act_id=?", new String[]{act_id});
                database.delete("downloadInfo", "act_id=?", new String[]{act_id});
                database.close();
            }

            @Override
            public void delAudio(String act_id, String rid) {
                MusicInfo tmp = new MusicInfo();
                tmp.setAct_id(Integer.parseInt(act_id));
                tmp.setAudio_id(rid);
                // The probe carries only act_id and audio_id, so indexOf finds the stored item
                // only if MusicInfo.equals treats these fields as a match. If the group does not
                // exist, get returns null and the call throws.
                downloadGroup.get(Integer.parseInt(act_id)).remove(downloadGroup.get(Integer.parseInt
                        (act_id)).indexOf
                        (tmp));
                SQLiteDatabase database = App.dbOpenHelper.getWritableDatabase();
                // Deletes by audio_id alone, so every downloadInfo row with that id goes, whatever
                // its activity.
                database.delete("downloadInfo", "audio_id=?", new String[]{rid});
                database.close();
            }


            @Override
            public ArrayList getPageDownloadData(String act_id) {
                ArrayList tmp = null;
                Log.e("--------", "rebackType= " + rebackType);
                if (act_id.isEmpty()) {
                    tmp = downloadActiveDetailses;
                } else {
                    // For a known id, binderListener is also pushed the same group before it is
                    // returned.
                    if (!act_id.isEmpty() && activeId.indexOf(Integer.parseInt(act_id)) > -1) {
                        if (mBinder.binderListener != null)
                            mBinder.binderListener.loadPageData(downloadGroup.get(Integer
                                    .parseInt(act_id)));
                    }
                    if (activeId.indexOf(Integer.parseInt(act_id)) > -1) {
                        tmp = downloadGroup.get(Integer.parseInt(act_id));
                    }
                }

                return tmp;
            }

            @Override
            public ActiveDetails getPageDownloadDetails(String act_id) {
                // Reads from App.activeList, which loadActive and the callers of onStartCommand
                // fill, keyed by the numeric activity id.
                return App.activeList.get(Integer.parseInt(act_id));
            }

            @Override
            public void setRebackType(int type) {
                rebackType = type;

            }
        });
        startDownload();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        Log.e("------", "onbind");
        // Without a type extra, the page state stays as it was and only the binder is returned.
        if (intent.hasExtra("type")) {
            rebackType = intent.getIntExtra("type", SHOW_ACTIVE_LIST);
            Log.e("------", rebackType + "  ype");
            if (rebackType == SHOW_AUDIO_LIST) {
                pageAct_id = intent.getStringExtra("act_id");
                if (!pageAct_id.isEmpty() && activeId.indexOf(pageAct_id) > -1) {
                    if (mBinder.statusChangeListener != null)
                        mBinder.binderListener.loadPageData(downloadGroup.get(pageAct_id));
                }
            } else {
                Log.e("------", "downlaod");
                if (downloadActiveDetailses != null) {
                    if (mBinder.binderListener != null)
                        mBinder.binderListener.loadPageData(downloadActiveDetailses);
                }

            }
        }
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.e("------", "onRebind");
        if (intent.hasExtra("type")) {
            rebackType = intent.getIntExtra("type", SHOW_ACTIVE_LIST);
            Log.e("------", rebackType + "  ype");
            if (rebackType == SHOW_AUDIO_LIST) {
                pageAct_id = intent.getStringExtra("act_id");
                if (!pageAct_id.isEmpty() && activeId.indexOf(pageAct_id) > -1) {
                    if (mBinder.statusChangeListener != null)
                        mBinder.binderListener.loadPageData(downloadGroup.get(pageAct_id));
                }
            } else {
                Log.e("------", "downlaod");
                if (mBinder.statusChangeListener != null)
                    mBinder.binderListener.loadPageData(downloadActiveDetailses);
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("------", "onUnbind");
        pageAct_id = "";
        rebackType = SHOW_ACTIVE_LIST;
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("------", "start service");
        // A null intent arrives when the system restarts the service; there is nothing to queue
        // then.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (intent.hasExtra("download")) {
            ArrayList<MusicInfo> tmp = intent.getParcelableArrayListExtra("download");//需要下载的组
            // Every item in the batch is filed under the act_id of the first item, so a batch must
            // come from a single activity.
            if (tmp != null && tmp.size() > 0) {

                // Every incoming item starts as wait, the status startDownload looks for.
                for (int i = 0; i < tmp.size(); i++) {
                    tmp.get(i).setDownLoadStatus(DownLoadStatus.wait);
                }
                //如果当前组已经添加到下载组则添加当前下载对象到组中
                if (activeId.contains(tmp.get(0).getAct_id())) {
                    Log.e("------", downloadGroup.get(tmp.get(0).getAct_id()).toString());
                    Log.e("------", tmp.toString());
                    // For a group already queued, only items the group does not contain yet are
                    // appended, saved to downloadInfo, and cause the activity to be marked
                    // downloading in memory and in the database.
                    for (int i = 0; i < tmp.size(); i++) {
                        if (!downloadGroup.get(tmp.get(0).getAct_id()).contains(tmp.get(i))) {
                            downloadGroup.get(tmp.get(0).getAct_id()).add(tmp.get(i));
                            downloadActiveDetailses.get(activeId.indexOf(tmp.get(0).getAct_id())).setDownLoadStatus
                                    (DownLoadStatus.downloading);
                            saveMusicInfo(tmp.get(i));
                            changeActiveDetailStatus(downloadActiveDetailses.get(activeId.indexOf(tmp.get(0).getAct_id
                                    ())), DownLoadStatus.downloading);
                        } else {
                            // An item whose download failed is queued again.
                            MusicInfo queued = downloadGroup.get(tmp.get(0).getAct_id()).get(downloadGroup.get(tmp.get(0).getAct_id()).indexOf(tmp.get(i)));
                            if (queued.getDownLoadStatus() == DownLoadStatus.none)
                                queued.setDownLoadStatus(DownLoadStatus.wait);
                        }
                    }
                } else {           //下载新组
                    // A new group is appended to activeId, downloadGroup and
                    // downloadActiveDetailses at once to keep the lists parallel. App.activeList
                    // must already hold the activity for this id.
                    activeId.add(tmp.get(0).getAct_id());
                    downloadGroup.put(tmp.get(0).getAct_id(), tmp);
                    downloadActiveDetailses.add(App.activeList.get(tmp.get(0).getAct_id()));
                    saveActive(App.activeList.get(tmp.get(0).getAct_id()));
                    // The whole batch goes to downloadInfo with status wait, so a restart finds it
                    // still queued.
                    saveMusicInfoList(tmp);

                }

                // Starts a download only if none is running; otherwise the new items wait for the
                // chain in onFinish.
                startDownload();
            }
        }

        Log.e("------", intent.hasExtra("type") + "    ");
        if (intent.hasExtra("type")) {
            rebackType = intent.getIntExtra("type", SHOW_ACTIVE_LIST);
            Log.e("------", rebackType + "  ype");
            if (rebackType == SHOW_AUDIO_LIST) {
                pageAct_id = intent.getStringExtra("act_id");
                // The act_id is parsed to an Integer here, matching the Integer keys of activeId
                // and downloadGroup.
                if (!pageAct_id.isEmpty() && activeId.indexOf(Integer.parseInt(pageAct_id)) > -1) {
                    if (mBinder.binderListener != null)
                        mBinder.binderListener.loadPageData(downloadGroup.get(Integer.parseInt(pageAct_id)));
                }
            } else {
                Log.e("------", "downlaod");
                if (mBinder.binderListener != null)
                    mBinder.binderListener.loadPageData(downloadActiveDetailses);

            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Starts the next download if no request is running. It finds the first item with status wait,
     * scanning groups in activeId order and items in list order, and records where it is.
     */
    private void startDownload() {
        // Allows one request at a time: a new one is only made once the previous handle reports
        // finished.
        if (requestHandle == null || requestHandle.isFinished()) {
            // Example: with an empty activeId the check fails and nothing happens.
            if (downloadActivePosition < activeId.size()) {
                boolean canDownload = false;
                // Find the first waiting audio; groups without one are marked as finished
                for (int i = 0; i < activeId.size(); i++) {
                    // The scan always restarts at group 0. Example: activeId [7, 9], group 7 all
                    // end, group 9 [end, wait] gives group 7 status end, downloadMusic = group 9
                    // item 1, positions (1, 1).
                    Integer key = activeId.get(i);
                    for (int j = 0; j < downloadGroup.get(key).size(); j++)
                    {

                        if (downloadGroup.get(key).get(j).getDownLoadStatus() == DownLoadStatus.wait) {
                            downloadMusic = downloadGroup.get(key).get(j);
                            downloadActivePosition = i;
                            downloadAudioPosition = j;
                            canDownload = true;
                            break;
                        }
                    }
                    // A group passed over without a waiting item is marked end in memory only;
                    // items with status none do not keep it open.
                    if (!canDownload) {
                        downloadActiveDetailses.get(i).setDownLoadStatus(DownLoadStatus.end);
                    } else {
                        break;
                    }
                }
                // When no item waits, no request is made and requestHandle keeps the finished
                // handle.
                if (canDownload) {
                    Log.e("------", downloadMusic.toString());
                    // The URL is Url.IMAGE_HOST plus audio_url, and the file is the last path
                    // segment of audio_url under App.downloadFile. Example: audio_url a/b/song.mp3
                    // saves as song.mp3; items sharing a file name write to the same file.
                    requestHandle = BaseActivity.httpClient.get(Url.IMAGE_HOST + downloadMusic.getAudio_url(),
                            new FileAsyncHttpResponseHandler(new File(App
                                    .downloadFile, downloadMusic
                                    .getAudio_url()
                                    .split("\\/")[downloadMusic
                                    .getAudio_url
                                            ().split("\\/").length - 1])) {


                                @Override
                                public void onStart() {
                                    super.onStart();
                                    if (mBinder.statusChangeListener != null)
                                        mBinder.statusChangeListener.onChange(downloadMusic,
                                                DownLoadStatus.downloading);
                                    if (!pageAct_id.isEmpty() && activeId.indexOf(pageAct_id) >
                                            -1 && rebackType == SHOW_ACTIVE_LIST) {
                                        if (mBinder.statusChangeListener != null)
                                            mBinder.binderListener.loadPageData(downloadGroup
                                                    .get(pageAct_id));
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      Throwable
                                                              throwable,
                                                      File file) {
                                    // The failed item leaves the queue, so the next waiting item
                                    // comes next; queuing it again retries it. An item already at
                                    // end keeps that status.
                                    if (downloadGroup.get(activeId.get(downloadActivePosition))
                                            .get(downloadAudioPosition).getDownLoadStatus() !=
                                            DownLoadStatus
                                                    .end)
                                        downloadGroup.get(activeId.get(downloadActivePosition))
                                                .get
                                                        (downloadAudioPosition).setDownLoadStatus
                                                (DownLoadStatus.none);

                                    // The page refresh depends on pageAct_id and rebackType, which
                                    // bind, rebind and onStartCommand set.
                                    if (!pageAct_id.isEmpty() && activeId.indexOf(pageAct_id) >
                                            -1 &&
                                            rebackType == SHOW_ACTIVE_LIST) {
                                        if (mBinder.statusChangeListener != null)
                                            mBinder.binderListener.loadPageData(downloadGroup
                                                    .get(pageAct_id));
                                    }
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, File
                                        file) {
                                    // The item is found again through the two saved positions, so
                                    // they must not change while the request runs.
                                    downloadGroup.get(activeId.get(downloadActivePosition)).get
                                            (downloadAudioPosition).setDownLoadStatus
                                            (DownLoadStatus.end);
                                    // After this, audio_url is an absolute local path, which the
                                    // player can use directly.
                                    downloadMusic.setAudio_url(file.getAbsolutePath());
                                    if (mBinder.statusChangeListener != null)
                                        mBinder.statusChangeListener.onChange(downloadMusic,
                                                DownLoadStatus.end);
                                    // The path is recomputed from the new local audio_url; its
                                    // last segment is still the file name. Example: x/y/song.mp3
                                    // becomes the local path ending in song.mp3, and the
                                    // recomputed path is the same.
                                    changeMusicInfoStatus(downloadMusic, DownLoadStatus.end, new
                                            File(App.downloadFile, downloadMusic.getAudio_url()
                                            .split("\\/")[downloadMusic
                                            .getAudio_url().split("\\/").length - 1])
                                            .getAbsolutePath());
                                    if (!pageAct_id.isEmpty() && activeId.indexOf(pageAct_id) >
                                            -1 && rebackType == SHOW_ACTIVE_LIST) {
                                        mBinder.binderListener.loadPageData(downloadGroup.get
                                                (pageAct_id));
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    // An item still marked downloading is set back to wait so the
                                    // next scan picks it up again.
                                    if (downloadGroup.get(activeId.get(downloadActivePosition))
                                            .get(downloadAudioPosition).getDownLoadStatus() ==
                                            DownLoadStatus
                                                    .downloading)
                                        downloadGroup.get(activeId.get(downloadActivePosition))
                                                .get
                                                        (downloadAudioPosition).setDownLoadStatus
                                                (DownLoadStatus.wait);
                                    if (!pageAct_id.isEmpty() && activeId.indexOf(pageAct_id) >
                                            -1 && rebackType == SHOW_ACTIVE_LIST) {
                                        mBinder.binderListener.loadPageData(downloadGroup.get
                                                (pageAct_id));
                                    }
                                    // Group completion is only checked when the item at the last
                                    // index finishes. Example: in a group of 3, finishing index 2
                                    // checks indices 0 to 2, and the group counts as done only if
                                    // all three are end.
                                    if (downloadAudioPosition == downloadGroup.get(activeId.get
                                            (downloadActivePosition)).size() - 1) {
                                        boolean canChange = true;
                                        for (int i = 0; i < downloadGroup.get(activeId.get
                                                (downloadActivePosition)).size(); i++) {
                                            if (downloadGroup.get(activeId.get
                                                    (downloadActivePosition)).get(i)
                                                    .getDownLoadStatus
                                                            () != DownLoadStatus.end) {
                                                canChange = false;
                                                break;
                                            }


                                        }

                                        // A completed group is pushed to an activity-list page and
                                        // stored as end in the active table.
                                        if (canChange) {
                                            if (rebackType == SHOW_ACTIVE_LIST && mBinder.binderListener != null)
                                                mBinder.binderListener.loadPageData
                                                        (downloadActiveDetailses);

                                            changeActiveDetailStatus(downloadActiveDetailses
                                                    .get(downloadActivePosition), DownLoadStatus
                                                    .end);
                                        }
                                    }
                                    // This chains the next download. A failed item is out of the
                                    // queue, so it is not requested again until it is queued again.
                                    startDownload();
                                }

                                @Override
                                public void onProgress(long bytesWritten, long totalSize) {
                                    super.onProgress(bytesWritten, totalSize);
                                    if (mBinder.downloadListener != null)
                                        mBinder.downloadListener.onDownLoading(downloadMusic,
                                                bytesWritten,
                                                totalSize);
                                }
                            });
                }
            }


        }


    }


    /*
    * 数据库的一些操作
    * */
    private void saveActive(ActiveDetails activeDetails) {
        // Inserts one activity row, with its download status stored as the enum constant name.
        SQLiteDatabase database = App.dbOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("act_id", activeDetails.getAct_id());
        contentValues.put("act_name", activeDetails.getAct_name());
        contentValues.put("act_img", activeDetails.getAct_img());
        contentValues.put("start_time", activeDetails.getStart_time());
        contentValues.put("end_time", activeDetails.getEnd_time());
        contentValues.put("act_fares", activeDetails.getAct_fares());
        contentValues.put("Lon_lat", activeDetails.getLon_lat());
        contentValues.put("act_address", activeDetails.getAct_address());
        contentValues.put("act_desc", activeDetails.getAct_desc());
        contentValues.put("insert_time", activeDetails.getInsert_time());
        contentValues.put("cate_id", activeDetails.getCate_id());
        contentValues.put("listen_num", activeDetails.getListen_num());
        contentValues.put("sout_time", activeDetails.getSout_time());
        contentValues.put("status", activeDetails.getStatus());
        // Enum toString gives the constant name, which loadActive reads back through valueOf;
        // renaming a constant would make stored rows fail to load.
        contentValues.put("downLoadStatus", activeDetails.getDownLoadStatus().toString());
        // insert does not replace an existing row with the same act_id; that depends on the table
        // schema.
        database.insert("active", null, contentValues);
        database.close();
    }

    private void changeActiveDetailStatus(ActiveDetails activeDetails, DownLoadStatus
            downLoadStatus) {
        SQLiteDatabase database = App.dbOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("downLoadStatus", downLoadStatus.toString());
        database.update("active", contentValues, "act_id=?", new String[]{activeDetails.getAct_id
                () + ""});
        database.close();
    }

    private void saveMusicInfoList(List<MusicInfo> musicInfoList) {
        // Writes all items over one connection, one insert per item, closing it after the loop.
        SQLiteDatabase database = App.dbOpenHelper.getWritableDatabase();
        for (int i = 0; i < musicInfoList.size(); i++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("audio_id", musicInfoList.get(i).getAudio_id());
            contentValues.put("audio_name", musicInfoList.get(i).getAudio_name());
            contentValues.put("audio_img", musicInfoList.get(i).getAudio_img());
            contentValues.put("audio_url", musicInfoList.get(i).getAudio_url());
            contentValues.put("audio_desc", musicInfoList.get(i).getAudio_desc());
            contentValues.put("act_id", musicInfoList.get(i).getAct_id());
            contentValues.put("insert_time", musicInfoList.get(i).getInsert_time());
            contentValues.put("listen_num", musicInfoList.get(i).getListen_num());
            contentValues.put("downLoadStatus", musicInfoList.get(i).getDownLoadStatus()
                    .toString());
            database.insert("downloadInfo", null, contentValues);
        }
        database.close();
    }

    /**
     * Inserts a single item row, in the same layout saveMusicInfoList uses.
     */
    private void saveMusicInfo(MusicInfo musicInfo) {
        SQLiteDatabase database = App.dbOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("audio_id", musicInfo.getAudio_id());
        contentValues.put("audio_name", musicInfo.getAudio_name());
        contentValues.put("audio_img", musicInfo.getAudio_img());
        contentValues.put("audio_url", musicInfo.getAudio_url());
        contentValues.put("audio_desc", musicInfo.getAudio_desc());
        contentValues.put("act_id", musicInfo.getAct_id());
        contentValues.put("insert_time", musicInfo.getInsert_time());
        contentValues.put("listen_num", musicInfo.getListen_num());
        contentValues.put("downLoadStatus", musicInfo.getDownLoadStatus().toString());
        database.insert("downloadInfo", null, contentValues);
        database.close();
    }

    private void changeMusicInfoStatus(MusicInfo musicInfo, DownLoadStatus downLoadStatus,
                                       String path) {
        SQLiteDatabase database = App.dbOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("downLoadStatus", downLoadStatus.toString());
        contentValues.put("audio_url", path);
        database.update("downloadInfo", contentValues, "audio_id=?", new String[]{musicInfo
                .getAudio_id() + ""});
        database.close();
    }

    /**
     * Rebuilds App.activeList, activeId and downloadActiveDetailses from the active table, in
     * cursor order, which sets the scan order of startDownload.
     */
    private void loadActive() {
        SQLiteDatabase database = App.dbOpenHelper.getReadableDatabase();
        // getColumnIndex returns -1 for a missing column, so every column named below must exist
        // in the table.
        Cursor cursor = database.rawQuery("select * from active", new String[]{});
        while (cursor.moveToNext()) {
            Integer act_id = cursor.getInt(cursor.getColumnIndex("act_id"));
            ActiveDetails activeDetails = new ActiveDetails();
            activeDetails.setAct_id(act_id);
            activeDetails.setAct_name(cursor.getString(cursor.getColumnIndex("act_name")));
            activeDetails.setAct_img(cursor.getString(cursor.getColumnIndex("act_img")));
            activeDetails.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
            activeDetails.setEnd_time(cursor.getString(cursor.getColumnIndex("end_time")));
            activeDetails.setAct_fares(cursor.getString(cursor.getColumnIndex("act_fares")));
            activeDetails.setLon_lat(cursor.getString(cursor.getColumnIndex("Lon_lat")));
            activeDetails.setAct_address(cursor.getString(cursor.getColumnIndex("act_address")));
            activeDetails.setAct_desc(cursor.getString(cursor.getColumnIndex("act_desc")));
            activeDetails.setInsert_time(cursor.getString(cursor.getColumnIndex("insert_time")));
            activeDetails.setCate_id(cursor.getInt(cursor.getColumnIndex("cate_id")));
            activeDetails.setListen_num(cursor.getString(cursor.getColumnIndex("listen_num")));
            activeDetails.setSout_time(cursor.getString(cursor.getColumnIndex("sout_time")));
            activeDetails.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            // Restores the status by constant name; a name no constant matches throws
            // IllegalArgumentException.
            activeDetails.setDownLoadStatus(DownLoadStatus.valueOf(cursor.getString(cursor
                    .getColumnIndex
                            ("downLoadStatus"))));
            // Fills the same map that onStartCommand and getPageDownloadDetails read, keyed by
            // activity id.
            App.activeList.put(act_id, activeDetails);
            activeId.add(act_id);
            downloadActiveDetailses.add(activeDetails);
        }
        cursor.close();
        database.close();
    }

    /**
     * Runs one query per activity id from loadActive and stores the rows as that activity's group.
     */
    private void loadDownloadGroup() {
        SQLiteDatabase database = App.dbOpenHelper.getReadableDatabase();
        for (int i = 0; i < activeId.size(); i++) {
            // An activity with no rows still gets an empty list, so downloadGroup.get never
            // returns null for a loaded id.
            Cursor cursor = database.rawQuery("select * from downloadInfo where act_id=?", new
                    String[]{activeId.get
                    (i) + ""});
            ArrayList<MusicInfo> tmpList = new ArrayList<>();
            while (cursor.moveToNext()) {
                MusicInfo musicInfo = new MusicInfo();
                musicInfo.setAudio_id(cursor.getString(cursor.getColumnIndex("audio_id")));
                musicInfo.setAudio_name(cursor.getString(cursor.getColumnIndex("audio_name")));
                musicInfo.setAudio_img(cursor.getString(cursor.getColumnIndex("audio_img")));
                musicInfo.setAudio_url(cursor.getString(cursor.getColumnIndex("audio_url")));
                musicInfo.setAudio_desc(cursor.getString(cursor.getColumnIndex("audio_desc")));
                musicInfo.setAct_id(cursor.getInt(cursor.getColumnIndex("act_id")));
                musicInfo.setInsert_time(cursor.getString(cursor.getColumnIndex("insert_time")));
                musicInfo.setListen_num(cursor.getString(cursor.getColumnIndex("listen_num")));
                musicInfo.setDownLoadStatus(DownLoadStatus.valueOf(cursor.getString(cursor
                        .getColumnIndex
                                ("downLoadStatus"))));
                tmpList.add(musicInfo);
            }
            cursor.close();
            downloadGroup.put(activeId.get(i), tmpList);
        }
        database.close();
    }

    /**
     * none marks a failed item, wait a queued one, downloading an activity or item in progress,
     * and end a finished item or group.
     */
    public enum DownLoadStatus {none, wait, downloading, end}


}
