package com.umeng.socialize.bean;

/**
 * Stand-in for the social SDK's platform list (com.umeng.socialize).
 */
public enum SHARE_MEDIA {WEIXIN, QQ, SINA}
