/*
 * Shows and controls playback run by MediaPlayerService, and keeps a volume bar in step with the
 * music stream. onCreate calls initToolbar, which calls initViews to build the views, the CD
 * rotation animator, the volume receiver and the ServiceConnection, and only then binds the
 * service. Once connected, listeners on the MediaPlayerBinder push track changes, positions,
 * pauses, completions and errors into the views. The buttons send control commands back through
 * the same binder. The binding is dropped in onPause and made again in onResume, and binder is
 * null while no connection is live, so each use checks it first.
 */
package com.peltatix.twa.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peltatix.twa.R;
import com.peltatix.twa.bean.MusicInfo;
import com.peltatix.twa.services.DownloadService;
import com.peltatix.twa.services.MediaPlayerBinder;
import com.peltatix.twa.services.MediaPlayerService;
import com.peltatix.twa.utils.ToastUtil;
import com.peltatix.twa.utils.Url;
import com.peltatix.twa.widgets.CDLayout;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MusicPlayerActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_time_status, tv_time_count, tv_music_description;
    private SeekBar sb_audio_control, sb_volume_control;
    private ImageView iv_music_head, iv_contrl, btn_player, btn_last_music, btn_next_music, btn_download;
    private CDLayout sl_animation_layout;
    private Toolbar toolbar;

    private MusicInfo musicInfo;
    private Intent playIntent;
    private MediaPlayerBinder binder;
    private ServiceConnection serviceConnection;
    /**
     * Positions and durations are formatted as minutes:seconds, so 83000 becomes "01:23".
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
    private SharedPreferences preferences;
    private AudioManager audioManager;
    /**
     * Created in initViews and shared by audioPlay, audioPause and onDestroy, so it must exist
     * before any playback listener fires.
     */
    ObjectAnimator cdAnimator = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_music_player, null);
        setContentView(rootView);
        //时长按毫秒数显示，不随时区偏移
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        initToolbar();
    }

    @Override
    public void initViews() {
        super.initViews();
        tv_time_status = ($(R.id.tv_time_status));
        sb_audio_control = ($(R.id.sb_audio_control));
        tv_time_count = ($(R.id.tv_time_count));
        sl_animation_layout = ($(R.id.sl_animation_layout));
        iv_music_head = ($(R.id.iv_music_head));
        iv_contrl = ($(R.id.iv_contrl));
        btn_player = ($(R.id.btn_player));
        btn_last_music = ($(R.id.btn_last_music));
        btn_next_music = ($(R.id.btn_next_music));
        btn_download = ($(R.id.btn_download));
        sb_volume_control = ($(R.id.sb_volume_control));
        tv_music_description = ($(R.id.tv_music_description));

        // Spins the disc layout a full turn every 5000 ms, 72 degrees a second, without end. The
        // linear interpolator keeps the speed even across each turn, so the repeat shows no
        // stutter.
        cdAnimator = ObjectAnimator.ofFloat(sl_animation_layout, "rotation", 0, 360);
        cdAnimator.setDuration(5000);
        cdAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        cdAnimator.setInterpolator(new LinearInterpolator());

        iv_contrl.setOnClickListener(this);
        btn_last_music.setOnClickListener(this);
        btn_download.setOnClickListener(this);
        btn_next_music.setOnClickListener(this);
        btn_player.setOnClickListener(this);

        sb_audio_control.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            // Only touch start and release go to the binder. The released progress is a position
            // in the same units as the track duration, because setMax uses that duration.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (binder != null)
                    binder.seekBarStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (binder != null)
                    binder.seekBarStopTrackingTouch(seekBar.getProgress());
            }
        });

        sb_volume_control.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user change the system volume. setProgress calls from the key
                // handler and the volume receiver also land here, and skipping them keeps the bar
                // from writing back the value it just received.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Must be built before initToolbar's bindService call, which is why initToolbar runs
        // initViews first.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast holds only for the local binder that MediaPlayerService returns.
                // Listeners are set again each time the connection is made, for example after the
                // rebind in onResume.
                binder = (MediaPlayerBinder) service;
                if (binder != null) {
                    binder.setOnPlayStartListener(new MediaPlayerBinder.OnPlayStartListener() {
                        @Override
                        public void onStart(MusicInfo info) {
                            // The inherited isPause flag gates every listener, so the views are
                            // not touched while it is set.
                            if (binder != null && !isPause) {
                                // The seek bar's range is the track duration, so positions from
                                // onPlay map straight onto it.
                                sb_audio_control.setMax(info.getAudio_duration());
                                setTitle(info.getAudio_name());

                                Glide.with(mContext).load(Url.IMAGE_HOST + info.getAudio_img())
                                        .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                                        .into(iv_music_head);

                                musicInfo = info;
                                tv_music_description.setText(info.getAudio_desc());
                                tv_time_count.setText(formatter.format(info.getAudio_duration()));

                                audioPlay();
                            }
                        }

                        @Override
                        public void onChange(MusicInfo info) {
                            if (binder != null && !isPause) {
                                setTitle(info.getAudio_name());
                                Glide.with(mContext).load(Url.IMAGE_HOST + info.getAudio_img())
                                        .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                                        .into(iv_music_head);

                                tv_music_description.setText(info.getAudio_desc());
                                // A changed track resets both time labels and the bar to zero; the
                                // bar's max and the total time are set only in onStart.
                                tv_time_count.setText(formatter.format(0));

                                tv_time_status.setText(formatter.format(0));
                                sb_audio_control.setProgress(0);
                                musicInfo = info;
                            }
                        }
                    });

                    //设置播放正在进行监听
                    binder.setOnPlayingListener(new MediaPlayerBinder.OnPlayingListener() {
                        @Override
                        public void onPlay(int currentPosition) {
                            if (binder != null && !isPause) {
                                sb_audio_control.setProgress(currentPosition);
                                tv_time_status.setText(formatter.format(currentPosition));
                            }
                        }
                    });

                    //设置播放暂停时监听
                    binder.setOnPlayPauseListener(new MediaPlayerBinder.OnPlayPauseListener() {
                        @Override
                        public void onPause() {

                            // Pause, completion and error all end in audioPause, which halts the
                            // disc and shows the play icon.
                            if (binder != null && !isPause) {
                                audioPause();
                            }
                        }
                    });

                    //设置播放完成时监听
                    binder.setOnPlayCompletionListener(new MediaPlayerBinder.OnPlayCompleteListener() {
                        @Override
                        public void onPlayComplete() {
                            if (binder != null && !isPause) {
                                audioPause();
                            }
                        }
                    });

                    //设置播放错误时监听
                    binder.setOnPlayErrorListener(new MediaPlayerBinder.OnPlayErrorListener() {
                        @Override
                        public void onPlayError() {
                            if (binder != null && !isPause) {
                                audioPause();
                            }
                        }

                    });
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing binder turns the button and seek handlers into no-ops until the service
                // connects again.
                binder = null;
            }
        };
        // AUDIO_SERVICE is Context's constant, reached through BaseActivity.
        audioManager = (AudioManager) getSystemService(BaseActivity.AUDIO_SERVICE);

        // The volume bar works in the stream's own steps, from 0 up to its maximum.
        sb_volume_control.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sb_volume_control.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");

        // Registered here and unregistered in onDestroy.
        registerReceiver(volumeListener, intentFilter);

    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        toolbar = ($(R.id.toolbar));
        setSupportActionBar(toolbar);
        initViews();
        // BIND_AUTO_CREATE creates the service if needed; onResume then binds again with the same
        // connection.
        playIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
        bindService(playIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindService(playIntent, serviceConnection, BIND_AUTO_CREATE);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            // onPause has already unbound it unless finish() ran first, and a second unbind throws
            // IllegalArgumentException.
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            serviceConnection = null;
        }
        unregisterReceiver(volumeListener);
        cdAnimator.cancel();
    }

    @Override
    public void finish() {
        super.finish();
        if (serviceConnection != null) {
            // Also called from onDestroy (through BaseActivity) when the screen is destroyed
            // without finishing, after onPause has unbound it.
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            serviceConnection = null;
        }
    }

    private void audioPlay() {
        // The version check comes first, so isPaused, which was added in API 19, is never called
        // on older systems. A paused animator resumes at its current angle. Otherwise, as on first
        // play or below API 19, start() begins again at 0 degrees.
        if (Build.VERSION.SDK_INT >= 19 && cdAnimator.isPaused()) {
            cdAnimator.resume();
        } else {
            cdAnimator.start();
        }
        btn_player.setImageResource(R.mipmap.ic_pause);
        iv_contrl.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contrl_play));

    }

    private void audioPause() {
        if (Build.VERSION.SDK_INT >= 19) {
            // cancel() on older systems stops the disc at its current angle, but the next
            // audioPlay restarts it from 0.
            cdAnimator.pause();
        } else {
            cdAnimator.cancel();
        }
        btn_player.setImageResource(R.mipmap.ic_play);
        iv_contrl.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.contrl_pause));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The round control and the player button send the same command.
            case R.id.iv_contrl:
            case R.id.btn_player:
                if (binder != null)
                    binder.setControlCommand(MediaPlayerService.CONTROL_COMMAND_PLAY);
                break;
            case R.id.btn_last_music:
                if (binder != null)
                    binder.setControlCommand(MediaPlayerService.CONTROL_COMMAND_PREVIOUS);
                break;
            case R.id.btn_next_music:
                if (binder != null)
                    binder.setControlCommand(MediaPlayerService.CONTROL_COMMAND_NEXT);
                break;
            case R.id.btn_download:
                // The current track is wrapped in a one-item list and passed to DownloadService as
                // a serializable extra.
                Intent downloadIntent = new Intent(v.getContext(), DownloadService.class);
                ArrayList<MusicInfo> musicInfos = new ArrayList<>();
                musicInfos.add(musicInfo);
                downloadIntent.putExtra("download", musicInfos);
                v.getContext().startService(downloadIntent);
                ToastUtil.showToast(mContext, "已添加到下载列表");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Moves the volume bar by one step, and SeekBar clamps the value to 0..max. Returning
        // super's result leaves the key to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            sb_volume_control.setProgress(sb_volume_control.getProgress() + 1);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            sb_volume_control.setProgress(sb_volume_control.getProgress() - 1);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Initialized with the instance, so it already exists when initViews registers it.
     */
    BroadcastReceiver volumeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0, which isn't STREAM_MUSIC (3), so broadcasts for other
            // streams and ones without a type leave the bar alone.
            if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 0) == AudioManager.STREAM_MUSIC) {
                sb_volume_control.setProgress(intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0));
            }
        }
    };


}
