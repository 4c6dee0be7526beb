/*
 * Writes messages to Android's log under one shared tag, log at info level and d at debug level.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "alvarel2bv3";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
