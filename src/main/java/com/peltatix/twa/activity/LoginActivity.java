/*
 * Signs the user in through a third-party platform. Each of three buttons starts an OAuth check
 * for its platform. On success, the platform is kept in UserInfo, and the profile image, screen
 * name and access token are passed to ConfirmLoginActivity. This screen then closes.
 */
package com.peltatix.twa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peltatix.twa.R;
import com.peltatix.twa.utils.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 第三方登录：选择平台授权后进入确认登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_login, null);
        setContentView(rootView);
        initToolbar();
    }

    @Override
    public void initViews() {
        super.initViews();
        $(R.id.btn_weixin).setOnClickListener(this);
        $(R.id.btn_qq).setOnClickListener(this);
        $(R.id.btn_sina).setOnClickListener(this);
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("登录");
        initViews();
    }

    @Override
    public void onClick(View v) {
        // The QQ and Sina buttons pick their own platforms; any other clicked view, which here can
        // only be the WeChat button, picks WEIXIN.
        SHARE_MEDIA media = v.getId() == R.id.btn_qq ? SHARE_MEDIA.QQ : v.getId() == R.id.btn_sina ? SHARE_MEDIA.SINA : SHARE_MEDIA.WEIXIN;
        new UMSocialService().doOauthVerify(this, media, new SocializeListeners.UMAuthListener() {
            @Override
            public void onComplete(Bundle account, SHARE_MEDIA share_media) {
                // Kept in a static field of UserInfo so it stays available after this screen has
                // finished.
                UserInfo.share_media = share_media;
                Intent intent = new Intent(mContext, ConfirmLoginActivity.class);
                intent.putExtra("user_image", account.getString("profile_image_url"));
                intent.putExtra("user_name", account.getString("screen_name"));
                intent.putExtra("token", account.getString("access_token"));
                startActivity(intent);
                // Finishing here means going back from the confirm screen does not return to the
                // platform choice.
                finish();
            }
        });
    }
}
