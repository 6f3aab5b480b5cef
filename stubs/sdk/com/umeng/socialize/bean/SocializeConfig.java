package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the social SDK's configuration (com.umeng.socialize): no platform app is
 * installed, so no single-sign-on handler waits for an activity result.
 */
public class SocializeConfig {
    private static final SocializeConfig config = new SocializeConfig();

    public static SocializeConfig getSocializeConfig() {
        return config;
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
