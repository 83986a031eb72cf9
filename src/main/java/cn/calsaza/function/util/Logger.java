/*
 * Sends info and error messages to the Android log, all under a single fixed tag.
 */
package cn.calsaza.function.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "calsaza";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
