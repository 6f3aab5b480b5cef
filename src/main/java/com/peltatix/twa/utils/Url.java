/*
 * Holds the server endpoints as string constants. Every endpoint except IMAGE_HOST is APP_HOST
 * plus a path, so changing APP_HOST moves all API calls together; IMAGE_HOST is the server root
 * without the index.php/app/ segment.
 */
package com.peltatix.twa.utils;

public class Url {
    /**
     * Ends in a slash, so the paths appended below start without one.
     */
    public static final String APP_HOST ="http://203.0.113.1/shanghai_twa/index.php/app/";
    public static final String IMAGE_HOST = "http://203.0.113.1/shanghai_twa/";
    /**
     * Concatenations of constants are compile-time constants, so Java inlines them into the
     * classes that use them, and those classes must be recompiled after a change.
     */
    public static final String MASTER_LOGIN = APP_HOST+"wdj_user/master_login";
    public static final String MAIN_SUBJECT = APP_HOST+"theme_info/index";
    public static final String GET_THEME = APP_HOST+"theme_info/get_theme";
    public static final String MAIN_PAGE = APP_HOST+"wdj_index/index";
    public static final String DO_STOW = APP_HOST+"wdj_index/do_stow";
    public static final String UPDATE_USER = APP_HOST+"wdj_user/update_user";
    public static final String MAIN_MESSAGE = APP_HOST+"msg_info/index";
    public static final String FEED_BACK = APP_HOST+"wdj_user/feedback";
    public static final String MESSAGE_DETAILS = APP_HOST+"msg_info/get_msg_url";
    public static final String USER_STOW_LIST = APP_HOST+"wdj_user/userStowList";
    public static final String ACTIVE_DETAILS = APP_HOST+"wdj_index/getActAudio";
    public static final String ACTIVE_KIND_LIST = APP_HOST+"wdj_index/getAct";
    public static final String USER_GET_ACT = APP_HOST+"wdj_user/get_act";
    public static final String ADD_LISTEN_NUM = APP_HOST+"wdj_index/add_listen_num";
    public static final String SUBJECT_DETAILS = APP_HOST+"theme_info/get_theme_url";
}
