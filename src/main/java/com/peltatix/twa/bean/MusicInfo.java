/*
 * Carries one audio track's descriptive data together with its playback and download state, and
 * can be passed between Android components as a Parcelable. Fields start as empty strings and
 * zeros rather than null, and the download state starts as none. Identity is defined by the
 * activity id plus the audio id, so progress or status updates do not change equality. The parcel
 * writer and the parcel constructor must handle the fields in exactly the same order.
 */
package com.peltatix.twa.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.peltatix.twa.services.DownloadService;

/**
 * 音乐信息类
 *
 */
public class MusicInfo implements Parcelable {


    /**
     * audio_id : 1
     * audio_name : 音频名称
     * audio_desc : 音频说明
     * act_id : 3
     * insert_time : 添加时间 8月
     * listen_num : 1115人在听
     */

    private String audio_id = "";
    private String audio_name = "";
    private String audio_img = "";
    private String audio_url = "";
    private String audio_desc = "";
    private int act_id = 0;
    private String insert_time = "";
    private String listen_num = "";
    private int audio_duration = 0;
    private int audioSessionId = 0;
    private DownloadService.DownLoadStatus downLoadStatus = DownloadService.DownLoadStatus.none;
    /**
     * Together with progress, this holds a download's size and how much has arrived so far;
     * neither value is checked against the other.
     */
    private long maxProgress = 0;
    private long progress = 0;

    public int getAct_id() {
        return act_id;
    }

    public void setAct_id(int act_id) {
        this.act_id = act_id;
    }

    public String getAudio_id() {
        return audio_id;
    }

    public void setAudio_id(String audio_id) {
        this.audio_id = audio_id;
    }

    public String getAudio_name() {
        return audio_name;
    }

    public void setAudio_name(String audio_name) {
        this.audio_name = audio_name;
    }

    public String getAudio_img() {
        return audio_img;
    }

    public void setAudio_img(String audio_img) {
        this.audio_img = audio_img;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getAudio_desc() {
        return audio_desc;
    }

    public void setAudio_desc(String audio_desc) {
        this.audio_desc = audio_desc;
    }

    public String getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(String insert_time) {
        this.insert_time = insert_time;
    }

    public String getListen_num() {
        return listen_num;
    }

    public void setListen_num(String listen_num) {
        this.listen_num = listen_num;
    }

    public int getAudio_duration() {
        return audio_duration;
    }

    public void setAudio_duration(int audio_duration) {
        this.audio_duration = audio_duration;
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    public void setAudioSessionId(int audioSessionId) {
        this.audioSessionId = audioSessionId;
    }

    /**
     * A public no-argument constructor for building an instance field by field; the parcel
     * constructor below is the other way to create one.
     */
    public MusicInfo() {
    }


    /**
     * Prints only the descriptive fields and leaves out duration, session id, download state and
     * progress.
     */
    @Override
    public String toString() {
        return "MusicInfo{" +
                "audio_id='" + audio_id + '\'' +
                ", audio_name='" + audio_name + '\'' +
                ", audio_img='" + audio_img + '\'' +
                ", audio_url='" + audio_url + '\'' +
                ", audio_desc='" + audio_desc + '\'' +
                ", act_id=" + act_id +
                ", insert_time='" + insert_time + '\'' +
                ", listen_num='" + listen_num + '\'' +
                '}';
    }

    public void setDownLoadStatus(DownloadService.DownLoadStatus downLoadStatus) {
        this.downLoadStatus = downLoadStatus;
    }

    public DownloadService.DownLoadStatus getDownLoadStatus() {
        return downLoadStatus;
    }

    public long getMaxProgress() {
        return maxProgress;
    }


    public long getProgress() {
        return progress;
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MusicInfo musicInfo = (MusicInfo) o;

        if (act_id != musicInfo.act_id) return false;
        // Only the two ids take part, so two instances with different names or progress still
        // count as equal when both ids match.
        return audio_id != null ? audio_id.equals(musicInfo.audio_id) : musicInfo.audio_id == null;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. For audio_id "1" (String hash 49) and act_id 3, the
        // result is 49 * 31 + 3 = 1522.
        int result = audio_id != null ? audio_id.hashCode() : 0;
        result = 31 * result + act_id;
        return result;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here is the wire format; the parcel constructor reads back in
        // exactly this sequence, and any mismatch shifts every later field.
        dest.writeString(this.audio_id);
        dest.writeString(this.audio_name);
        dest.writeString(this.audio_img);
        dest.writeString(this.audio_url);
        dest.writeString(this.audio_desc);
        dest.writeInt(this.act_id);
        dest.writeString(this.insert_time);
        dest.writeString(this.listen_num);
        dest.writeInt(this.audio_duration);
        dest.writeInt(this.audioSessionId);
        // The enum is stored as its ordinal, with -1 standing for null, so reordering the enum's
        // constants changes what previously written parcels decode to.
        dest.writeInt(this.downLoadStatus == null ? -1 : this.downLoadStatus.ordinal());
        dest.writeLong(this.maxProgress);
        dest.writeLong(this.progress);
    }

    protected MusicInfo(Parcel in) {
        this.audio_id = in.readString();
        this.audio_name = in.readString();
        this.audio_img = in.readString();
        this.audio_url = in.readString();
        this.audio_desc = in.readString();
        this.act_id = in.readInt();
        this.insert_time = in.readString();
        this.listen_num = in.readString();
        this.audio_duration = in.readInt();
        this.audioSessionId = in.readInt();
        int tmpDownLoadStatus = in.readInt();
        // Turns the ordinal back into a constant by indexing values(), and maps -1 back to null.
        this.downLoadStatus = tmpDownLoadStatus == -1 ? null : DownloadService.DownLoadStatus.values()[tmpDownLoadStatus];
        this.maxProgress = in.readLong();
        this.progress = in.readLong();
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel and to allocate typed arrays
     * for them.
     */
    public static final Parcelable.Creator<MusicInfo> CREATOR = new Parcelable.Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel source) {
            return new MusicInfo(source);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
}
