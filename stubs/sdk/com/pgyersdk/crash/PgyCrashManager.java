package com.pgyersdk.crash;

import android.content.Context;

/**
 * Stand-in for the crash reporting SDK (com.pgyersdk): crashes are not sent anywhere.
 */
public class PgyCrashManager {
    public static void register(Context context) {
    }
}
