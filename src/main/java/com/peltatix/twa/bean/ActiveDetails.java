/*
 * Holds the full details of one activity, together with a download state that defaults to
 * downloading. It defines value equality over the descriptive fields, with a matching hash and a
 * readable string form. The id, category and status are ints here, while the activity bean keeps
 * its id and status as Strings. The download state is left out of equals and hashCode, so changing
 * it never changes whether two instances are equal or where they hash.
 */
package com.peltatix.twa.bean;

import com.peltatix.twa.services.DownloadService;

/**
 * 活动详情
 */
public class ActiveDetails {
    /**
     * act_id : 8
     * act_name : 活动名称
     * act_fares : 活动费用
     * Lon_lat : 经度纬度
     * act_address : 活动地址
     * act_desc : 活动详情
     * insert_time : 时间 8月
     * cate_id : 2
     * listen_num : 听讲的人数
     * sout_time : 时间 8月
     * status : 0
     */

    private int act_id;
    private String act_name;
    private String act_img;
    private String start_time;
    private String end_time;
    private String act_fares;
    /**
     * One combined String rather than separate numeric parts; nothing in this class splits or
     * validates it.
     */
    private String Lon_lat;
    private String act_address;
    private String act_desc;
    private String insert_time;
    private int cate_id;
    private String listen_num;
    private String sout_time;
    /**
     * Compared in equals but not folded into hashCode. Instances that differ only in status
     * therefore share a hash, which still keeps equal objects hashing equally.
     */
    private int status;

    /**
     * Starts as downloading, whereas the music bean starts as none. Because equals and hashCode
     * ignore it, a collection lookup still matches an entry whose download state has since
     * changed.
     */
    private DownloadService.DownLoadStatus downLoadStatus = DownloadService.DownLoadStatus.downloading;

    public int getAct_id() {
        return act_id;
    }

    public void setAct_id(int act_id) {
        this.act_id = act_id;
    }

    public String getAct_name() {
        return act_name;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }

    public String getAct_img() {
        return act_img;
    }

    public void setAct_img(String act_img) {
        this.act_img = act_img;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getAct_fares() {
        return act_fares;
    }

    public void setAct_fares(String act_fares) {
        this.act_fares = act_fares;
    }

    public String getLon_lat() {
        return Lon_lat;
    }

    /**
     * The parameter differs from the field only in letter case, so the bare assignment writes the
     * field without needing this.
     */
    public void setLon_lat(String lon_lat) {
        Lon_lat = lon_lat;
    }

    public String getAct_address() {
        return act_address;
    }

    public void setAct_address(String act_address) {
        this.act_address = act_address;
    }

    public String getAct_desc() {
        return act_desc;
    }

    public void setAct_desc(String act_desc) {
        this.act_desc = act_desc;
    }

    public String getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(String insert_time) {
        this.insert_time = insert_time;
    }

    public int getCate_id() {
        return cate_id;
    }

    public void setCate_id(int cate_id) {
        this.cate_id = cate_id;
    }

    public String getListen_num() {
        return listen_num;
    }

    public void setListen_num(String listen_num) {
        this.listen_num = listen_num;
    }

    public String getSout_time() {
        return sout_time;
    }

    public void setSout_time(String sout_time) {
        this.sout_time = sout_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DownloadService.DownLoadStatus getDownLoadStatus() {
        return downLoadStatus;
    }

    public void setDownLoadStatus(DownloadService.DownLoadStatus downLoadStatus) {
        this.downLoadStatus = downLoadStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means an instance of a subclass never equals a plain instance,
        // even when all fields match.
        if (o == null || getClass() != o.getClass()) return false;

        ActiveDetails that = (ActiveDetails) o;

        // The int fields are compared first, so cheap mismatches return before any String
        // comparison runs.
        if (act_id != that.act_id) return false;
        if (cate_id != that.cate_id) return false;
        if (status != that.status) return false;
        // Each String comparison is null-safe: two nulls count as equal, while a null on only one
        // side counts as different.
        if (act_name != null ? !act_name.equals(that.act_name) : that.act_name != null)
            return false;
        if (act_img != null ? !act_img.equals(that.act_img) : that.act_img != null) return false;
        if (start_time != null ? !start_time.equals(that.start_time) : that.start_time != null)
            return false;
        if (end_time != null ? !end_time.equals(that.end_time) : that.end_time != null)
            return false;
        if (act_fares != null ? !act_fares.equals(that.act_fares) : that.act_fares != null)
            return false;
        if (Lon_lat != null ? !Lon_lat.equals(that.Lon_lat) : that.Lon_lat != null) return false;
        if (act_address != null ? !act_address.equals(that.act_address) : that.act_address != null)
            return false;
        if (act_desc != null ? !act_desc.equals(that.act_desc) : that.act_desc != null)
            return false;
        if (insert_time != null ? !insert_time.equals(that.insert_time) : that.insert_time != null)
            return false;
        if (listen_num != null ? !listen_num.equals(that.listen_num) : that.listen_num != null)
            return false;
        return sout_time != null ? sout_time.equals(that.sout_time) : that.sout_time == null;

    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 31 before adding the next field's hash, using
        // 0 for null. For example, with act_id 8 and act_name null, the value after the second
        // step is 8 * 31 + 0 = 248. Large values simply wrap around in int arithmetic.
        int result = act_id;
        result = 31 * result + (act_name != null ? act_name.hashCode() : 0);
        result = 31 * result + (act_img != null ? act_img.hashCode() : 0);
        result = 31 * result + (start_time != null ? start_time.hashCode() : 0);
        result = 31 * result + (end_time != null ? end_time.hashCode() : 0);
        result = 31 * result + (act_fares != null ? act_fares.hashCode() : 0);
        result = 31 * result + (Lon_lat != null ? Lon_lat.hashCode() : 0);
        result = 31 * result + (act_address != null ? act_address.hashCode() : 0);
        result = 31 * result + (act_desc != null ? act_desc.hashCode() : 0);
        result = 31 * result + (insert_time != null ? insert_time.hashCode() : 0);
        result = 31 * result + cate_id;
        result = 31 * result + (listen_num != null ? listen_num.hashCode() : 0);
        result = 31 * result + (sout_time != null ? sout_time.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Unlike equals and hashCode, the text includes status and the download state, so two
        // equal instances can still print differently.
        return "ActiveDetails{" +
                "act_id=" + act_id +
                ", act_name='" + act_name + '\'' +
                ", act_img='" + act_img + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", act_fares='" + act_fares + '\'' +
                ", Lon_lat='" + Lon_lat + '\'' +
                ", act_address='" + act_address + '\'' +
                ", act_desc='" + act_desc + '\'' +
                ", insert_time='" + insert_time + '\'' +
                ", cate_id=" + cate_id +
                ", listen_num='" + listen_num + '\'' +
                ", sout_time='" + sout_time + '\'' +
                ", status=" + status +
                ", downLoadStatus=" + downLoadStatus +
                '}';
    }
}
