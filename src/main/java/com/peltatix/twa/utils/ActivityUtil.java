/*
 * Keeps one shared list of open activities so they can all be finished together. addActivity
 * appends to the list, and finishActivity removes an activity and finishes it.
 */
package com.peltatix.twa.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开的Activity，用于一次关闭所有界面
 */
public class ActivityUtil {
    private static final ActivityUtil instance = new ActivityUtil();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityUtil getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 从栈中移除并关闭Activity，已关闭的只移除
     */
    public void finishActivity(Activity activity) {
        // finish is called only when the activity was in the list and is not already finishing.
        if (activities.remove(activity) && !activity.isFinishing())
            activity.finish();
    }

    /**
     * 关闭所有界面，进程本身不结束
     */
    public void AppExit(Context context) {
        // Loops over a copy because finishActivity removes entries from the live list.
        for (Activity activity : new ArrayList<>(activities)) {
            finishActivity(activity);
        }
    }
}
