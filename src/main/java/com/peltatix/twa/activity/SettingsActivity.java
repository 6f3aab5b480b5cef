/*
 * Holds a push-notification switch and two menu entries. The switch is stored under the jpush key
 * in local preferences, and push is stopped or resumed through JPushInterface whenever it changes.
 * The menu entries open the auto-close screen and the about screen.
 */
package com.peltatix.twa.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.peltatix.twa.R;
import com.peltatix.twa.utils.Util;

import cn.jpush.android.api.JPushInterface;

/**
 * 设置：消息推送开关、定时关闭、关于
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_settings, null);
        setContentView(rootView);
        initToolbar();
    }

    @Override
    public void initViews() {
        super.initViews();
        SwitchCompat switchPush = $(R.id.switch_push);
        // "0"为关闭推送，App启动时读取
        switchPush.setChecked(!Util.getSharedPreferences(mContext, "jpush").equals("0"));
        switchPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as "1" or "0", the values the check above compares against.
                Util.saveSharedPreferences(mContext, "jpush", isChecked ? "1" : "0");
                if (isChecked)
                    JPushInterface.resumePush(getApplicationContext());
                else
                    JPushInterface.stopPush(getApplicationContext());
            }
        });
        $(R.id.menu_auto_close).setOnClickListener(this);
        $(R.id.menu_about).setOnClickListener(this);
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("设置");
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Any click other than the about entry, which here can only be the auto-close entry, opens
        // AutoCloseSettingActivity.
        moveToNextPage(v.getId() == R.id.menu_about ? AboutActivity.class : AutoCloseSettingActivity.class);
    }
}
