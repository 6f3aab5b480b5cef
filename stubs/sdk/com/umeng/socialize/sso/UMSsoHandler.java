package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for the social SDK's single-sign-on handler (com.umeng.socialize).
 */
public interface UMSsoHandler {
    void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
