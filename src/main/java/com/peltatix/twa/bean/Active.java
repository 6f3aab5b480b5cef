/*
 * Holds one activity as a plain mutable bean: each of its nine private String fields has a public
 * setter and getter, and every field stays null until its setter is called. All values, including
 * ones that look numeric such as the id, status and listener count, are stored as text. Callers
 * that need numbers must parse them themselves.
 */
package com.peltatix.twa.bean;

/**
 * 活动实体类
 *
 */
public class Active {

    /**
     * act_id : 1
     * act_name : 活动名称
     * listen_num : 10
     * sout_time : 时间 8月
     * status : 1
     */

    private String act_id;
    private String act_name;
    private String act_img;
    private String start_time;
    private String end_time;
    /**
     * Kept as text rather than a number, so it holds whatever wording it was given; nothing here
     * parses or checks it.
     */
    private String listen_num;
    private String sout_time;
    private String status;
    /**
     * Unlike the other fields, its getter and setter sit together at the end of the class rather
     * than in the setter and getter groups above.
     */
    private String stow_id;

    public void setAct_id(String act_id) {
        this.act_id = act_id;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }

    public void setAct_img(String act_img) {
        this.act_img = act_img;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setListen_num(String listen_num) {
        this.listen_num = listen_num;
    }

    public void setSout_time(String sout_time) {
        this.sout_time = sout_time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAct_id() {
        return act_id;
    }

    public String getAct_name() {
        return act_name;
    }

    public String getAct_img() {
        return act_img;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getListen_num() {
        return listen_num;
    }

    public String getSout_time() {
        return sout_time;
    }

    public String getStatus() {
        return status;
    }

    public String getStow_id() {
        return stow_id;
    }

    public void setStow_id(String stow_id) {
        this.stow_id = stow_id;
    }
}
