package com.galravo.base.log;

import android.util.Log;

/**
 * 日志工具
 */
public class CLog {
    private static final String TAG = "CLog";

    private CLog() {
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
