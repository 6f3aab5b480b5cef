/*
 * Stops the music and download services, saves "1" under the "autoClose" preference key, then
 * exits the app through ActivityUtil.
 */
package com.peltatix.twa.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltatix.twa.utils.ActivityUtil;
import com.peltatix.twa.utils.Util;

/**
 * 关闭应用
 */
public class AutoCloseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent music = new Intent(context,MediaPlayerService.class);
        Intent download = new Intent(context,DownloadService.class);
        context.stopService(music);
        context.stopService(download);
        Util.saveSharedPreferences(context, "autoClose", "1");
        ActivityUtil.getAppManager().AppExit(context);
    }
}
