/*
 * Groups static helpers for whole-day differences between dates, dp to pixel conversion, drawable
 * tinting, opening a share panel, and string settings in the config preferences file. tintDrawable
 * reads appContext, so it needs that field to be set first.
 */
package com.peltatix.twa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 工具类：日期、尺寸、着色、分享和本地配置
 */
public class Util {
    /**
     * 服务器返回的日期格式
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * 应用的Context，由App在启动时设置
     */
    public static Context appContext;

    /**
     * @return 两个日期之间相隔的天数，与参数顺序无关
     */
    public static int daysBetween(Date first, Date second) {
        // Both dates are moved to noon of their own day before subtracting, so the time of day has
        // no effect; for example, 23:00 on the 1st and 01:00 on the 3rd become noon to noon, 48
        // hours, which gives 2.
        return Math.abs((int) ((dayStart(first) - dayStart(second)) / (24 * 60 * 60 * 1000)));
    }

    private static long dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static int Dp2Px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density
        // 1.5 is 4.5, which becomes 5. The system density is used, not a context's.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return 用给定颜色着色的drawable
     */
    public static Drawable tintDrawable(int drawableId, ColorStateList colors) {
        // mutate gives this drawable its own state, so the tint does not affect other uses of the
        // same resource.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(appContext, drawableId).mutate());
        DrawableCompat.setTintList(drawable, colors);
        return drawable;
    }

    /**
     * 分享活动
     */
    public static void share(Activity activity, String title, SocializeListeners.SnsPostListener listener) {
        UMSocialService service = new UMSocialService();
        service.setShareContent(title);
        service.openShare(activity, listener);
    }

    /**
     * @return 保存的值，未保存过时为"1"
     */
    public static String getSharedPreferences(Context context, String key) {
        // Every key is stored as a string in the private config file.
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, "1");
    }

    public static void saveSharedPreferences(Context context, String key, String value) {
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
