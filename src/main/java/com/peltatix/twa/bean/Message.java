/*
 * Holds one message entry as three String properties (id, name and insert time), each with a
 * setter and getter; the time is kept as text and never parsed here.
 */
package com.peltatix.twa.bean;

/**
 * 消息列表实体类
 *
 */
public class Message {

    /**
     * msg_id : 1
     * msg_name : 消息名称
     * insert_time : 添加时间 8月
     */

    private String msg_id;
    private String msg_name;
    private String insert_time;

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public void setMsg_name(String msg_name) {
        this.msg_name = msg_name;
    }

    public void setInsert_time(String insert_time) {
        this.insert_time = insert_time;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public String getMsg_name() {
        return msg_name;
    }

    public String getInsert_time() {
        return insert_time;
    }
}
