package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.UUID;

/**
 * Stand-in for the social sign-in and share service (com.umeng.socialize): no platform is
 * reached. A share is kept as the last shared entity and reported done; a sign-in answers with
 * this device's account of that platform (a token made once and kept) and no avatar.
 */
public class UMSocialService {
    public static SocializeEntity lastShared;
    private String content = "";

    public void setShareContent(String content) {
        this.content = content;
    }

    public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        lastShared = new SocializeEntity(content);
        listener.onComplete(SHARE_MEDIA.WEIXIN, 200, lastShared);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA media, SocializeListeners.UMAuthListener listener) {
        SharedPreferences accounts = activity.getSharedPreferences("social_accounts", Activity.MODE_PRIVATE);
        if (!accounts.contains(media.name()))
            accounts.edit().putString(media.name(), UUID.randomUUID().toString()).commit();
        Bundle account = new Bundle();
        account.putString("access_token", accounts.getString(media.name(), ""));
        account.putString("screen_name", "");
        account.putString("profile_image_url", "");
        listener.onComplete(account, media);
    }
}
