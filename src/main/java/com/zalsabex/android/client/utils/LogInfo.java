package com.zalsabex.android.client.utils;

import android.util.Log;

/**
 * 日志输出的简单包装 / A thin wrapper around android.util.Log.
 */
public class LogInfo {

    /** Set to false to silence all app logs. */
    public static boolean sDebug = true;

    public static void log(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg == null ? "null" : msg);
        }
    }
}
