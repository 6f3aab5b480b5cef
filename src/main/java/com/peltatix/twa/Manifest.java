/*
 * Holds the push message permission name as a string constant.
 */
package com.peltatix.twa;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.twa.permission.JPUSH_MESSAGE";
    }
}
