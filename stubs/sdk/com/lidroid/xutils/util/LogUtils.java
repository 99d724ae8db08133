/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.util.LogUtils), written for this app; it contains only
 * the members the app calls. Logs through android.util.Log with the caller's class name as tag.
 */
package com.lidroid.xutils.util;

import android.util.Log;

/** 日志 */
public class LogUtils {

    /** debug 日志，tag 为调用者的类名 */
    public static void d(String content) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        Log.d(className.substring(className.lastIndexOf('.') + 1), String.valueOf(content));
    }
}
