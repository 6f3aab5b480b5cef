/*
 * Holds one topic entry as six String properties (image, id, name, view count, time and stow id),
 * each with a setter and getter. All of them stay null until set and are stored as text, view
 * count included.
 */
package com.peltatix.twa.bean;

/**
 * 专题实体类
 *
 */
public class Subject {

    /**
     * theme_id : 1
     * theme_name : 专题名称s
     * look_num : 浏览量
     * sout_time : 时间 8月
     */

    private String theme_img;
    private String theme_id;
    private String theme_name;
    private String look_num;
    private String sout_time;
    /**
     * Unlike the other fields, its getter and setter come last, paired together after the other
     * getters.
     */
    private String stow_id;

    public void setTheme_img(String theme_img) {
        this.theme_img = theme_img;
    }

    public void setTheme_id(String theme_id) {
        this.theme_id = theme_id;
    }

    public void setTheme_name(String theme_name) {
        this.theme_name = theme_name;
    }

    public void setLook_num(String look_num) {
        this.look_num = look_num;
    }

    public void setSout_time(String sout_time) {
        this.sout_time = sout_time;
    }

    public String getTheme_img() {
        return theme_img;
    }

    public String getTheme_id() {
        return theme_id;
    }

    public String getTheme_name() {
        return theme_name;
    }

    public String getLook_num() {
        return look_num;
    }

    public String getSout_time() {
        return sout_time;
    }

    public String getStow_id() {
        return stow_id;
    }

    public void setStow_id(String stow_id) {
        this.stow_id = stow_id;
    }
}
