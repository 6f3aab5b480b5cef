/*
 * Process-wide mutable static fields for user name, image, token and share platform.
 */
package com.peltatix.twa.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UserInfo {
    public static String userName = "1";
    public static String userImg = "1";
    public static String token = "";
    public static SHARE_MEDIA share_media;
}
