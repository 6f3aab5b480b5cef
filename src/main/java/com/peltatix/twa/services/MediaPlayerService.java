/*
 * Plays audio from a shared track list in the background. It is driven by start intents, commands
 * from bound clients, headset button broadcasts and call-state changes. onStartCommand picks a
 * track index and then either toggles pause, resumes, or calls play(), which resolves the source
 * and prepares the MediaPlayer asynchronously. MediaPlayer callbacks and control methods post
 * codes to ServiceHandler, which calls back into the service on its own thread; start() reports
 * the track, shows the foreground notification and begins a 200 ms progress loop that update()
 * keeps re-posting. next(), previous() and autoPlay() change tracks through startServiceCommand(),
 * so each switch re-enters onStartCommand with the new index.
 */
package com.peltatix.twa.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.peltatix.twa.R;
import com.peltatix.twa.activity.BaseActivity;
import com.peltatix.twa.activity.MainActivity;
import com.peltatix.twa.activity.MusicPlayerActivity;
import com.peltatix.twa.bean.MusicInfo;
import com.peltatix.twa.utils.Url;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;

/**
 * The static audioList outlives any one service instance and is replaced or kept by
 * onStartCommand; position indexes into it and must be below its size before play() reads it.
 */
public class MediaPlayerService extends Service {

    public static final String BROADCAST_ACTION_SERVICE = "com.peltatix.twa.action.service";
    /*音乐播放模式*/
    private final int MODE_NORMAL = 0;
    /**
     * CONTROL_COMMAND_MODE steps through these values in order and wraps back to MODE_NORMAL, so
     * they must stay consecutive from 0 to 3.
     */
    private final int MODE_REPEAT_ONE = 1;
    private final int MODE_REPEAT_ALL = 2;
    private final int MODE_RANDOM = 3;
    /*音乐播放控制指令*/
    public static final int CONTROL_COMMAND_PLAY = 0;
    /**
     * Codes handled by the binder listener's control(); the headset handling reuses PLAY, PREVIOUS
     * and NEXT through setControlCommand().
     */
    public static final int CONTROL_COMMAND_PREVIOUS = 1;
    public static final int CONTROL_COMMAND_NEXT = 2;
    public static final int CONTROL_COMMAND_MODE = 3;
    public static final int CONTROL_COMMAND_REWIND = 4;
    public static final int CONTROL_COMMAND_FORWARD = 5;
    public static final int CONTROL_COMMAND_REPLAY = 6;
    /*音乐播放进度更新频率*/
    private final int UPDATE_UI_TIME = 200;
    /*当前播放音频信息*/
    private MusicInfo info;
    /*音频列表*/
    public static final ArrayList<MusicInfo> audioList = new ArrayList<>();
    /*音频播放模式*/
    private int mode = MODE_NORMAL;
    /*历史播放列表*/
    private List<Integer> positionList;

    /**
     * Extra keys read by onStartCommand and the notification receiver; INTENT_LIST_POSITION
     * carries the index into audioList, and the receiver reads INTENT_ACTIVITY with ACTIVITY_MAIN
     * as its default.
     */
    public static final String INTENT_ACTIVITY = "activity";
    public static final String INTENT_LIST_POSITION = "list_position";
    public static final String INTENT_FOLDER_POSITION = "folder_position";
    public static final String INTENT_LIST_PAGE = "list_page";
    public static final int ACTIVITY_MAIN = 258;
    public static final int ACTIVITY_PLAYER = 259;
    public static final int ACTIVITY_SETTING = 260;
    private int lastPage = 0;
    public static final int ACTIVITY_SCAN = 257;
    private MediaPlayerBinder mBinder;//IBinder
    private MediaPlayer mediaPlayer;//音频播放服务
    private ServiceHandler mHandler;//服务处理器
    /**
     * Message codes dispatched by ServiceHandler, each mapped to one private method of the
     * service.
     */
    private static final int MEDIA_PLAY_ERROR = 0;//播放错误
    private static final int MEDIA_PLAY_START = 1;//播放开始
    private static final int MEDIA_PLAY_UPDATE = 2;//播放进度更新
    private static final int MEDIA_PLAY_COMPLETE = 3;//播放一首结束
    private static final int MEDIA_PLAY_UPDATE_LYRIC = 4;//歌词滚动显示
    private static final int MEDIA_PLAY_REWIND = 5;//快退
    private static final int MEDIA_PLAY_FORWARD = 6;//快进
    private static final int MEDIA_BUTTON_ONE_CLICK = 7;//耳机按键单击
    private static final int MEDIA_BUTTON_DOUBLE_CLICK = 8;//耳机按键双击
    private static final int MEDIA_PLAY_PREPARED = 9;//播放准备
    /**
     * Set by pause() and cleared before any new track load; onStartCommand combines it with
     * position to resume the paused track instead of reloading it.
     */
    boolean isPause;
    private ServiceReceiver receiver;
    private ServicePhoneStateListener phoneStateListener;
    private Notification notification;//通知
    private RemoteViews remoteViews;//远程View
    /**
     * Index into audioList of the current track; next() and previous() wrap it around both ends of
     * the list.
     */
    private int position = 0;
    private int folderPosition = 0;
    /**
     * Position and length in milliseconds as last read from MediaPlayer; rewind() and forward()
     * move mp3Current in 1000 ms steps without seeking until replay() applies it.
     */
    private int mp3Current = 0;
    private int mp3Duration = 0;
    /**
     * Counts headset short presses inside the 300 ms window opened by buttonOneClick().
     */
    private int buttonClickCounts = 0;
    private SharedPreferences preferences;
    /**
     * Resolved source of the loaded track; null means nothing usable is loaded, so the play
     * command reloads the track through startServiceCommand() instead of resuming.
     */
    private String mp3Path;
    private boolean hasLyric = false;

    /**
     * 当 Service 第一次被创建时，系统将调用此方法。此方法只在 Service 第一次创建时被调用一次。
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化MediaPlayer, ServiceHandler, MediaPlayerBinder
        mediaPlayer = new MediaPlayer();
        mHandler = new ServiceHandler(MediaPlayerService.this);
        mBinder = new MediaPlayerBinder();
        positionList = new ArrayList<>();
        //设置音频文件准备监听
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // Resetting the position means a scrub started right after loading counts from the
                // beginning of the new track.
                mp3Current = 0;
                prepared();
            }
        });
        //设置音频文件播放完成监听
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Pending progress and scrub messages are dropped first, so a late update cannot
                // overwrite the final position that complete() reports.
                removeAllMsg();
                mHandler.sendEmptyMessage(MEDIA_PLAY_COMPLETE);
            }
        });
        //设置音频播放出错监听
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                removeAllMsg();
                mp.reset();//重置mediaPlayer
                // The track stays selected and is loaded again by the next play command; error()
                // tells the screens and shows the player paused.
                mp3Path = null;
                mHandler.sendEmptyMessage(MEDIA_PLAY_ERROR);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and trigger autoPlay().
                return true;
            }
        });
        //设置服务回调监听
        mBinder.setOnServiceBinderListener(new MediaPlayerBinder.OnServiceBinderListener() {
            @Override
            public void seekBarStartTrackingTouch() {
                // Progress updates stop while the seek bar is dragged so the loop does not move
                // the thumb under the finger; the stop handler restarts the loop through update().
                if (mediaPlayer.isPlaying())
                    removeUpdateMsg();
            }

            @Override
            public void seekBarStopTrackingTouch(int progress) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(progress);
                    update();
                }
            }

            @Override
            public void control(int command) {
                switch (command) {
                    case CONTROL_COMMAND_PLAY:
                        // A playing track pauses; a loaded but paused track resumes in place; with
                        // nothing loaded, the current position is reloaded through a new start
                        // command.
                        if (mediaPlayer.isPlaying()) {
                            pause();
                        } else {
                            if (mp3Path != null) {
                                mediaPlayer.start();
                                prepared();
                            } else {
                                startServiceCommand();
                            }
                        }
                        break;
                    case CONTROL_COMMAND_PREVIOUS:
                        previous();
                        break;
                    case CONTROL_COMMAND_NEXT:
                        next();
                        break;
                    case CONTROL_COMMAND_MODE:
                        // Cycles 0 to 1 to 2 to 3 and back to 0, so MODE_RANDOM (3) becomes
                        // MODE_NORMAL (0); the new mode is then shown and reported to the binder.
                        if (mode < MODE_RANDOM)
                            mode++;
                        else
                            mode = MODE_NORMAL;
                        switch (mode) {
                            case MODE_NORMAL:
                                Toast.makeText(getApplicationContext(), "顺序播放", Toast.LENGTH_SHORT).show();
                                break;
                            case MODE_RANDOM:
                                Toast.makeText(getApplicationContext(), "随机播放", Toast.LENGTH_SHORT).show();
                                break;
                            case MODE_REPEAT_ALL:
                                Toast.makeText(getApplicationContext(), "全部循环", Toast.LENGTH_SHORT).show();
                                break;
                            case MODE_REPEAT_ONE:
                                Toast.makeText(getApplicationContext(), "单曲循环", Toast.LENGTH_SHORT).show();
                                break;
                        }
                        mBinder.modeChange(mode);
                        break;
                    // Scrubbing only applies while playing. removeAllMsg() stops the progress loop
                    // so it cannot overwrite mp3Current, then forward() or rewind() re-posts
                    // itself every 100 ms until CONTROL_COMMAND_REPLAY seeks to the accumulated
                    // value.
                    case CONTROL_COMMAND_FORWARD:
                        if (mediaPlayer.isPlaying()) {
                            removeAllMsg();
                            forward();
                        }
                        break;
                    case CONTROL_COMMAND_REWIND:
                        if (mediaPlayer.isPlaying()) {
                            removeAllMsg();
                            rewind();
                        }
                        break;
                    // Ends a scrub; ignored when nothing is playing, so the accumulated value is
                    // then never applied.
                    case CONTROL_COMMAND_REPLAY:
                        if (mediaPlayer.isPlaying())
                            replay();
                        break;
                    default:
                        break;
                }
            }
        });
        preferences = getSharedPreferences("settings", MODE_PRIVATE);
        //初始化通知及通知栏远程视图
        notification = new Notification();
        notification.icon = R.mipmap.ic_launcher;
        notification.flags = Notification.FLAG_NO_CLEAR;

        Intent intent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
        // Tapping the notification opens the player screen; the receiver below rebuilds this
        // intent with FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        notification.contentIntent = pendingIntent;
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
        //注册监听media按键和Notification传来的通知
        receiver = new ServiceReceiver();
        IntentFilter receiverIF = new IntentFilter();
        // Headset media button broadcasts and the service's own action both reach ServiceReceiver;
        // onDestroy() unregisters it.
        receiverIF.addAction(Intent.ACTION_MEDIA_BUTTON);
        receiverIF.addAction(BROADCAST_ACTION_SERVICE);
        registerReceiver(receiver, receiverIF);
        //监听电话状态，来电时暂停音乐
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The listener is kept in a field so onDestroy() can unregister the same instance with
        // LISTEN_NONE.
        telephonyManager.listen(phoneStateListener = new ServicePhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 此方法在 Service 每次被调用时被调用。一旦执行此方法，表示 Service 已经启动并处于运行状态。必须手动停止 Service。
     *
     * @param intent  当调用 startService(Intent) 方法时传递过来的 Intent 对象
     * @param flags   数据获取的附加信息
     * @param startId 启动请求的唯一整型 ID
     * @return 父类 onStartCommand 的返回值
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //点击播放条目时触发
        if (intent != null) {
            // A null intent, as delivered when the system restarts the service, and intents
            // without extras change nothing; curr defaults to 0 when no index is given.
            Bundle bundle = intent.getExtras();
            if (bundle != null && !bundle.isEmpty()) {
                int curr = bundle.getInt(INTENT_LIST_POSITION, 0);
                folderPosition = bundle.getInt(INTENT_FOLDER_POSITION, folderPosition);
                if (intent.hasExtra("music_list")) {
                    // With a supplied list, an equal list is left alone. A list wholly contained
                    // in the current one keeps the current list and maps curr to that track's
                    // index in it; any other list replaces the current one. Example: current [A,
                    // B, C] and extra [C] with index 0 give curr = 2.
                    if (!audioList.equals(intent.getParcelableArrayListExtra("music_list"))) {
                        if (audioList.containsAll(intent.getParcelableArrayListExtra("music_list"))) {
                            curr = audioList.indexOf(intent.getParcelableArrayListExtra("music_list").get(curr));
                        } else {
                            audioList.clear();
                            audioList.addAll(intent.getParcelableArrayListExtra("music_list"));
                        }
                    }
                }
                Log.e("------", audioList.size() + "");
                // The path is rebuilt the same way play() builds it. A tap on the track already
                // playing toggles to pause instead of restarting it.
                if (mediaPlayer.isPlaying() && curr == position && mp3Path.equals(audioList.get(position).getAudio_url().startsWith("data") ? Url.IMAGE_HOST + audioList.get(position).getAudio_url() : audioList.get(position).getAudio_url())) {
                    pause();
                } else {
                    // The same index while paused resumes from the paused position without
                    // preparing again; every other case loads curr from its start.
                    if (isPause && curr == position) {
                        mediaPlayer.start();
                        prepared();
                        isPause = false;
                    } else {
                        isPause = false;
                        position = curr;
                        play();
                    }
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 当应用程序退出，销毁 Service 时，系统将调用此方法，在此执行的代码必须关闭服务中可能出现的任何资源。
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        //释放mediaPlayer
        if (mediaPlayer != null) {
            // Foreground state and pending messages are cleared before release(), so no queued
            // handler message reaches the released player; mediaPlayer is then nulled, which the
            // call-state listener and the receiver check.
            stopForeground(true);
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            removeAllMsg();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        //注销广播接收器
        if (receiver != null)
            unregisterReceiver(receiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    //当Activity退出时调用unBind()
    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the progress loop while no client is bound; returning true asks for onRebind() on
        // the next bind, which restarts the loop when playing.
        removeAllMsg();
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        // A returning client gets the current state: a playing track goes through prepared() and
        // start(), which also restart updates, while a loaded but paused track is reported with
        // its duration and position and marked paused.
        if (mediaPlayer.isPlaying())
            prepared();
        else if (mp3Path != null) {
            mp3Duration = mediaPlayer.getDuration();
            info.setAudio_duration(mp3Duration);
            mBinder.playStart(info);
            mp3Current = mediaPlayer.getCurrentPosition();
            mBinder.playUpdate(mp3Current);
            mBinder.playPause();
        }
        mBinder.modeChange(mode);
    }

    private class ServicePhoneStateListener extends PhoneStateListener {
        /**
         * Callback invoked when device call state changes.
         *
         * @param state          call state;
         * @param incomingNumber incoming phone number.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only a ringing call pauses playback; nothing resumes it automatically when the call
            // ends.
            if (state == TelephonyManager.CALL_STATE_RINGING && mediaPlayer != null && mediaPlayer.isPlaying()) {
                pause();
            }
        }
    }

    //播放指定位置的音乐
    private void play() {

        // Reads the track at position and tells the binder. Sources starting with "data" get
        // Url.IMAGE_HOST prefixed, others are used as they are. The index is then appended to
        // positionList unless isCommandPrevious is set, and a listen count is posted for the
        // track.
        int size = audioList.size();
        if (size > 0) {
            info = audioList.get(position);
            mBinder.playChange(info);
        }
        Log.e("------ position", position + "");
        if (size > 0) {
            mp3Path = info.getAudio_url().startsWith("data") ? Url.IMAGE_HOST + info.getAudio_url() : info.getAudio_url();
            Log.e("------ mp3Path", mp3Path + "");
            if (mp3Path != null)
                initMedia();
            if (!isCommandPrevious)
                positionList.add(position);
            isCommandPrevious = false;
            add_listen(info.getAudio_id());
        }
    }

    /**
     * Cleared after every play(), so a set value affects only the next load.
     */
    private boolean isCommandPrevious = false;

    //播放完按播放模式继续：单曲循环重播，随机播放任一首，全部循环从头再来，顺序播放到最后一首时暂停
    private void autoPlay() {
        // REPEAT_ONE reloads the same position, and RANDOM may pick the same index again. Example
        // with 5 tracks in MODE_NORMAL: at position 2, next() moves to 3; at position 4, nothing
        // is loaded and the player is shown paused.
        if (mode == MODE_REPEAT_ONE) {
            startServiceCommand();
        } else if (mode == MODE_RANDOM) {
            // nextInt returns an index from 0 to size - 1.
            position = new Random().nextInt(getSize());
            startServiceCommand();
        } else if (mode == MODE_REPEAT_ALL || position != getSize() - 1) {
            next();
        } else {
            mBinder.playPause();
        }
    }

    private void previous() {
        int size = getSize();
        // Wraps from the first track to the last, e.g. size 4 and position 0 give 3.
        if (position == 0) {
            position = size - 1;
        } else
            position--;
        startServiceCommand();
    }

    private void next() {
        // Does nothing on an empty list; from the last index it wraps to 0, e.g. size 3 and
        // position 2 give 0.
        int size = getSize();
        if (size > 0) {
            if (position == size - 1) {
                position = 0;
            } else
                position++;
            Log.e("------ line428", "position   " + position + "    " + "(MediaPlayerService.java:428)");
            startServiceCommand();
        }
    }

    private void rewind() {
        // Steps back 1000 ms and clamps at 0, e.g. 2500, 1500, 500, then 0. The value is only
        // shown, and the step repeats every 100 ms until removeAllMsg() or replay() cancels it.
        mp3Current = mp3Current - 1000 > 0 ? mp3Current - 1000 : 0;
        mBinder.playUpdate(mp3Current);
        mHandler.sendEmptyMessageDelayed(MEDIA_PLAY_REWIND, 100);
    }

    private void forward() {
        // Same stepping forward, clamped at mp3Duration, e.g. with a duration of 3000, 2500
        // becomes 3000 and stays there.
        mp3Current = mp3Current + 1000 < mp3Duration ? mp3Current + 1000 : mp3Duration;
        mBinder.playUpdate(mp3Current);
        mHandler.sendEmptyMessageDelayed(MEDIA_PLAY_FORWARD, 100);

    }

    private void replay() {
        // Cancels both scrub loops, seeks to the accumulated position and restarts the progress
        // loop at once rather than after 200 ms.
        if (mHandler.hasMessages(MEDIA_PLAY_REWIND))
            mHandler.removeMessages(MEDIA_PLAY_REWIND);
        if (mHandler.hasMessages(MEDIA_PLAY_FORWARD))
            mHandler.removeMessages(MEDIA_PLAY_FORWARD);
        mediaPlayer.seekTo(mp3Current);
        mHandler.sendEmptyMessage(MEDIA_PLAY_UPDATE);
    }

    private int getSize() {
        return audioList.size();
    }

    private void startServiceCommand() {
        // position already names the track to load, so a paused track must not be resumed instead.
        isPause = false;
        // The change goes through onStartCommand so track switches share its pause and resume
        // checks; with only the index as extra, the current audioList is kept.
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        intent.putExtra(INTENT_LIST_POSITION, position);
        startService(intent);
    }

    //设置音频文件路径并异步准备
    private void initMedia() {
        try {
            // reset() returns the player to its idle state, the only state in which
            // setDataSource() is accepted, and stops the old track. Sources starting with "http"
            // are opened by URI; anything else is treated as a local file path.
            removeAllMsg();//移除所有消息
            mediaPlayer.reset();//重置mediaPlayer
            //判读URI类型
            Uri uri = mp3Path.startsWith("http") ? Uri.parse(mp3Path) : Uri.fromFile(new File(mp3Path));
            mediaPlayer.setDataSource(this, uri);//设置URI
            // The foreground notification is dropped until preparation finishes and start() posts
            // it again. A failure here is reported like a playback error.
            mediaPlayer.prepareAsync();//异步准备
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
            mp3Path = null;
            mHandler.sendEmptyMessage(MEDIA_PLAY_ERROR);
        }
    }

    //发送准备消息
    private void prepared() {
        // Going through the handler makes start() run on the handler's thread after the calling
        // callback has returned.
        mHandler.sendEmptyMessage(MEDIA_PLAY_START);
    }

    //音频文件准备完成后设置控制器信息、启动进度更新并显示通知
    private void start() {
        // Runs after every preparation or resume, so info must already be set by play(). Duration
        // and audio session id are stored in info before the binder is told. The first progress
        // update is scheduled 200 ms later, and the notification with id 1 is refreshed with the
        // title.
        mp3Duration = mediaPlayer.getDuration();//播放时长
        info.setAudio_duration(mp3Duration);
        info.setAudioSessionId(mediaPlayer.getAudioSessionId());
        mBinder.playStart(info);//设置控制器信息
        mHandler.sendEmptyMessageDelayed(MEDIA_PLAY_UPDATE, UPDATE_UI_TIME);//启动进度更新
        String title = info.getAudio_name();
        //Notification更新
        notification.tickerText = title;
        remoteViews.setImageViewBitmap(R.id.notification_item_album, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        remoteViews.setTextViewText(R.id.notification_item_name, title);
        notification.contentView = remoteViews;
        startForeground(1, notification);
    }

    //播放进度更新
    private void update() {
        // Self-rescheduling loop: each run reads the position and posts the next run 200 ms later,
        // about five updates a second, until removeUpdateMsg() or removeAllMsg() breaks the chain.
        mp3Current = mediaPlayer.getCurrentPosition();
        mBinder.playUpdate(mp3Current);
        mHandler.sendEmptyMessageDelayed(MEDIA_PLAY_UPDATE, UPDATE_UI_TIME);
    }

    //暂停
    private void pause() {
        // Messages are removed before pausing so no update or scrub step runs on the paused
        // player; leaving the foreground state lets the notification be dismissed.
        removeAllMsg();
        mediaPlayer.pause();
        mBinder.playPause();
        isPause = true;
        stopForeground(true);
    }

    private void removeUpdateMsg() {
        // Removes only the progress loop; pending scrub steps are left alone.
        if (mHandler != null && mHandler.hasMessages(MEDIA_PLAY_UPDATE))
            mHandler.removeMessages(MEDIA_PLAY_UPDATE);
    }

    //播放完成后的控制
    private void complete() {
        // Reports the full duration as the final position so the display reaches the end before
        // autoPlay() may switch tracks.
        mBinder.playComplete();
        mBinder.playUpdate(mp3Duration);
        autoPlay();
    }

    //错误时，通知错误并暂停，清除位置列表
    private void error() {
        // The callers have already set mp3Path to null, so the next play command reloads the track
        // instead of resuming.
        mBinder.playError();
        mBinder.playPause();
        positionList.clear();
    }

    //移除Service中的所有消息
    private void removeAllMsg() {
        removeUpdateMsg();
        if (mHandler != null) {
            mHandler.removeMessages(MEDIA_PLAY_REWIND);
            mHandler.removeMessages(MEDIA_PLAY_FORWARD);
        }
    }

    //单击中间按键
    private void buttonOneClick() {//0.3秒内支持两次单击
        // Each press adds to the count and posts a decision 300 ms later. The first decision to
        // run reads the total and resets it. Example: two presses 150 ms apart give a count of 2
        // when the first delayed message runs, so NEXT is sent, and the second message then sees 0
        // and does nothing.
        buttonClickCounts++;
        mHandler.sendEmptyMessageDelayed(MEDIA_BUTTON_DOUBLE_CLICK, 300);
    }

    //双击中间按键
    private void buttonDoubleClick() {
        if (buttonClickCounts == 1)
            mBinder.setControlCommand(CONTROL_COMMAND_PLAY);//播放和暂停
        else if (buttonClickCounts > 1) {
            mBinder.setControlCommand(CONTROL_COMMAND_NEXT);//下一首
        }
        buttonClickCounts = 0;
    }

    /**
     * Holds the service weakly so queued delayed messages do not keep a destroyed service alive;
     * messages that arrive after it is collected are ignored. It is created in onCreate(), so it
     * handles messages on the main thread's looper.
     */
    private static class ServiceHandler extends Handler {
        private WeakReference<MediaPlayerService> reference;

        public ServiceHandler(MediaPlayerService service) {
            reference = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference.get() != null) {
                MediaPlayerService theService = reference.get();
                switch (msg.what) {
                    case MEDIA_PLAY_ERROR:
                        theService.error();
                        break;
                    case MEDIA_PLAY_START:
                        theService.start();
                        break;
                    case MEDIA_PLAY_UPDATE:
                        theService.update();
                        break;
                    case MEDIA_PLAY_COMPLETE:
                        theService.complete();
                        break;
                    case MEDIA_PLAY_REWIND:
                        theService.rewind();
                        break;
                    case MEDIA_PLAY_FORWARD:
                        theService.forward();
                        break;
                    case MEDIA_BUTTON_ONE_CLICK:
                        theService.buttonOneClick();
                        break;
                    case MEDIA_BUTTON_DOUBLE_CLICK:
                        theService.buttonDoubleClick();
                        break;
                    case MEDIA_PLAY_PREPARED:
                        theService.prepared();
                        break;
                }
            }
        }
    }

    //广播接收器，用于获取Notification消息和播放控制消息
    private class ServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A press held more than 1000 ms sends PREVIOUS. A short press acts on ACTION_UP
                // only, so the ACTION_DOWN of the same press is ignored. abortBroadcast() keeps
                // lower-priority receivers of the ordered media button broadcast from handling it
                // as well.
                boolean action_media = Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction());
                if (action_media) {//接收耳机中间按键消息
                    KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (key != null) {
                        if ((key.getEventTime() - key.getDownTime() > 1000)) {//长按事件
                            mBinder.setControlCommand(CONTROL_COMMAND_PREVIOUS);
                            abortBroadcast();
                        } else if (key.getAction() == KeyEvent.ACTION_UP) {
                            mHandler.sendEmptyMessage(MEDIA_BUTTON_ONE_CLICK);//单击事件
                            abortBroadcast();

                        }
                    }
                } else {//接收Notification消息
                    // Any other broadcast, such as BROADCAST_ACTION_SERVICE, re-posts the
                    // notification with an intent to the player screen, and only while a track is
                    // playing.
                    int activity = intent.getIntExtra(INTENT_ACTIVITY, ACTIVITY_MAIN);
                    Intent backIntent = null;
                    switch (activity) {
                        case ACTIVITY_MAIN: {
                            backIntent = new Intent(getApplicationContext(), MainActivity.class);
                            break;
                        }
                        case ACTIVITY_PLAYER: {
                            backIntent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
                            break;
                        }
                    }
                    Intent intent1 = new Intent(getApplicationContext(), MusicPlayerActivity.class);
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        notification.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                        startForeground(1, notification);
                    }
                }
            }
        }
    }

    /**
     * Posts the track id to Url.ADD_LISTEN_NUM using the shared client and cookie store from
     * BaseActivity; both response handlers are empty, so the result never affects playback.
     */
    private void add_listen(String audio_id) {
        RequestParams params = new RequestParams();
        params.put("audio_id", audio_id);
        BaseActivity.httpClient.setCookieStore(BaseActivity.cookieStore);
        BaseActivity.httpClient.post(Url.ADD_LISTEN_NUM, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String
                    responseString) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String
                    responseString, Throwable throwable) {

            }
        });
    }
}
