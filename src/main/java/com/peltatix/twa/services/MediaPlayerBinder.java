/*
 * Carries calls both ways between the player service and its screens. Screens register listeners
 * through the public setters and receive playback events when the package-private notifier methods
 * run. In the other direction, code in the services package registers an OnServiceBinderListener,
 * and the public control and seek methods forward screen commands to it. Each slot holds one
 * listener, so a later setter call replaces the earlier one, and any call is dropped while its
 * slot is null.
 */
package com.peltatix.twa.services;

import android.os.Binder;

import com.peltatix.twa.bean.MusicInfo;

/**
 * MediaPlayerService的Binder：界面通过它设置播放监听和发送控制指令，服务通过它通知播放状态
 */
public class MediaPlayerBinder extends Binder {
    private OnPlayStartListener playStartListener;
    private OnPlayingListener playingListener;
    private OnPlayPauseListener playPauseListener;
    private OnPlayCompleteListener playCompleteListener;
    private OnPlayErrorListener playErrorListener;
    private OnModeChangeListener modeChangeListener;
    private OnServiceBinderListener serviceBinderListener;

    /**
     * onStart and onChange share one listener: playStart calls the first and playChange the
     * second.
     */
    public interface OnPlayStartListener {
        void onStart(MusicInfo musicInfo);

        void onChange(MusicInfo musicInfo);
    }

    public interface OnPlayingListener {
        void onPlay(int currentPosition);
    }

    public interface OnPlayPauseListener {
        void onPause();
    }

    public interface OnPlayCompleteListener {
        void onPlayComplete();
    }

    public interface OnPlayErrorListener {
        void onPlayError();
    }

    public interface OnModeChangeListener {
        void onModeChange(int mode);
    }

    /**
     * The receiving end for commands sent from screens through setControlCommand and the two seek
     * methods.
     */
    public interface OnServiceBinderListener {
        void seekBarStartTrackingTouch();

        void seekBarStopTrackingTouch(int progress);

        void control(int command);
    }

    /**
     * Passing null detaches the listener, and the matching event is then skipped.
     */
    public void setOnPlayStartListener(OnPlayStartListener playStartListener) {
        this.playStartListener = playStartListener;
    }

    public void setOnPlayingListener(OnPlayingListener playingListener) {
        this.playingListener = playingListener;
    }

    public void setOnPlayPauseListener(OnPlayPauseListener playPauseListener) {
        this.playPauseListener = playPauseListener;
    }

    public void setOnPlayCompletionListener(OnPlayCompleteListener playCompleteListener) {
        this.playCompleteListener = playCompleteListener;
    }

    public void setOnPlayErrorListener(OnPlayErrorListener playErrorListener) {
        this.playErrorListener = playErrorListener;
    }

    public void setOnModeChangeListener(OnModeChangeListener modeChangeListener) {
        this.modeChangeListener = modeChangeListener;
    }

    /**
     * Package-private, so only classes in the services package can become the command receiver.
     */
    void setOnServiceBinderListener(OnServiceBinderListener serviceBinderListener) {
        this.serviceBinderListener = serviceBinderListener;
    }

    /*服务调用*/
    void playStart(MusicInfo info) {
        // Like every notifier below, this one checks for a listener first, so an event fired
        // before a screen registers is lost rather than queued.
        if (playStartListener != null)
            playStartListener.onStart(info);
    }

    void playChange(MusicInfo info) {
        if (playStartListener != null)
            playStartListener.onChange(info);
    }

    void playUpdate(int currentPosition) {
        if (playingListener != null)
            playingListener.onPlay(currentPosition);
    }

    void playPause() {
        if (playPauseListener != null)
            playPauseListener.onPause();
    }

    void playComplete() {
        if (playCompleteListener != null)
            playCompleteListener.onPlayComplete();
    }

    void playError() {
        if (playErrorListener != null)
            playErrorListener.onPlayError();
    }

    void modeChange(int mode) {
        if (modeChangeListener != null)
            modeChangeListener.onModeChange(mode);
    }

    /*界面调用*/
    public void setControlCommand(int command) {
        // Commands go nowhere until the receiver is registered, and the meaning of each int value
        // is left to the receiver.
        if (serviceBinderListener != null)
            serviceBinderListener.control(command);
    }

    public void seekBarStartTrackingTouch() {
        if (serviceBinderListener != null)
            serviceBinderListener.seekBarStartTrackingTouch();
    }

    /**
     * progress is passed through unchanged for the receiver to seek with.
     */
    public void seekBarStopTrackingTouch(int progress) {
        if (serviceBinderListener != null)
            serviceBinderListener.seekBarStopTrackingTouch(progress);
    }
}
