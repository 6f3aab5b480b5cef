/*
 * Final login step. It receives an avatar URL, a display name and a token as intent extras, shows
 * them so the user can confirm or edit the nickname, and posts them with the JPush registration id
 * to Url.MASTER_LOGIN. initToolbar reads the extras before calling initViews, which uses them.
 * When the response code is 0, the returned user info goes into UserInfo's static fields and
 * SharedPreferences and MainActivity opens; any other code shows the server's reason.
 */
package com.peltatix.twa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltatix.twa.R;
import com.peltatix.twa.utils.Url;
import com.peltatix.twa.utils.UserInfo;
import com.peltatix.twa.utils.Util;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.http.Header;

public class ConfirmLoginActivity extends BaseActivity {

    ImageView iv_headImage;
    EditText et_username;
    TextInputLayout textLayout;
    Button btn_confirm;

    /**
     * The "" defaults are replaced in initToolbar. getStringExtra returns null for a missing
     * extra, so these can end up null.
     */
    String user_image = "";
    String user_name = "";
    String token = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_confirm_login, null);
        setContentView(rootView);
        initToolbar();
    }

    @Override
    public void initViews() {
        super.initViews();
        iv_headImage = $(R.id.iv_headImage);
        et_username = $(R.id.et_username);
        btn_confirm = $(R.id.btn_confirm);
        textLayout = $(R.id.textLayout);

        // Loads the avatar and crops it to a circle using Glide's shared bitmap pool.
        Glide.with(mContext)
                .load(user_image)
                .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                .into(iv_headImage);

        et_username.setText(user_name);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty nickname blocks the request and shows the error on the TextInputLayout.
                // Only an exactly empty string is rejected; spaces pass.
                if (et_username.getText().toString().isEmpty()) {
                    textLayout.setErrorEnabled(true);
                    textLayout.setError("请输入昵称");
                } else {
                    confirm();
                }
            }
        });

    }

    private void confirm() {
        RequestParams params = new RequestParams();
        params.put("user_img", user_image);
        params.put("pet_name", et_username.getText().toString());
        params.put("token", token);
        // rid sends the device's JPush registration id along with the user's details.
        params.put("rid", JPushInterface.getRegistrationID(mContext));
        Post(Url.MASTER_LOGIN, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any HTTP or network failure shows the same "network connection failed" alert;
                // the response body is ignored.
                new AlertDialog
                        .Builder(mContext)
                        .setTitle("温馨提示")
                        .setMessage("网络连接失败")
                        .setPositiveButton("确认", null)
                        .show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Code 0 is treated as success. Any other code shows the server's "reason" text.
                JSONObject mainObject = JSON.parseObject(responseString);
                if (mainObject.getIntValue("code") == 0) {
                    // UserInfo takes the values the server returns, not the ones typed, so the
                    // server's name and image are what get stored.
                    JSONObject userInfo = mainObject.getJSONObject("user_info");
                    UserInfo.userImg = userInfo.getString("user_img");
                    UserInfo.userName = userInfo.getString("pet_name");
                    UserInfo.token = userInfo.getString("token");
                    Util.saveSharedPreferences(mContext, "token", UserInfo.token);
                    // Calls toString on UserInfo.share_media, so that field must be set before
                    // login reaches this point.
                    Util.saveSharedPreferences(mContext, "share_media", UserInfo.share_media.toString());
                    Util.saveSharedPreferences(mContext, "userImg", UserInfo.userImg);
                    Util.saveSharedPreferences(mContext, "userName", UserInfo.userName);
                    Intent intent = new Intent(mContext, MainActivity.class);
                    // CLEAR_TOP finishes every activity above an existing MainActivity in the
                    // task, this one included, and brings MainActivity to the front.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    new AlertDialog
                            .Builder(mContext)
                            .setTitle("温馨提示")
                            .setMessage(mainObject.getString("reason"))
                            .setPositiveButton("确认", null)
                            .show();
                }
            }
        });
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("登录");
        // Read before initViews, which shows these values and later posts user_image and token.
        user_image = getIntent().getStringExtra("user_image");
        user_name = getIntent().getStringExtra("user_name");
        token = getIntent().getStringExtra("token");
        initViews();
    }
}
