package com.qq.tools;

import android.util.Log;

/**
 * Error-level log lines for the whole SDK, under one tag unless a caller names its own.
 */
public class Loggers {

    public static final String TAG = "QQSDK";

    public static void LogE(String msg) {
        LogE(TAG, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
