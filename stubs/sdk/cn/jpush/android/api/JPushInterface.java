package cn.jpush.android.api;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the push SDK (cn.jpush): no push server is reached. It keeps whether push is
 * stopped and hands out one registration id per process.
 */
public class JPushInterface {
    private static boolean stopped;
    private static String registrationId;

    public static void setDebugMode(boolean debug) {
    }

    public static synchronized void init(Context context) {
        stopped = false;
        if (registrationId == null)
            registrationId = UUID.randomUUID().toString().replace("-", "");
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static String getRegistrationID(Context context) {
        return registrationId == null ? "" : registrationId;
    }
}
