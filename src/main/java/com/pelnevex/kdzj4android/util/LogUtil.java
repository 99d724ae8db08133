/*
 * Wraps Android debug logging and supplies a default tag when none or a null tag is given. A null
 * message is printed as the text "null" through String.valueOf.
 */
package com.pelnevex.kdzj4android.util;

import android.util.Log;

/**
 * 调试日志
 */
public final class LogUtil {

    private static final String TAG = "kdzj";

    private LogUtil() {
    }

    /** 用默认标签打印日志 */
    public static void d(String msg) {
        d(TAG, msg);
    }

    /** 打印日志，msg 可以为 null */
    public static void d(String tag, String msg) {
        Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }
}
