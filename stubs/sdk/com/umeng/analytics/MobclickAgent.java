/*
 * Stand-in for the UMeng analytics SDK (not rebuilt), with only the members this app calls.
 * Nothing is sent anywhere; each call writes one log line.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** 友盟统计（替身）：只记一行日志 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /** 页面进入前台 */
    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    /** 页面离开前台 */
    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    /** 自定义事件 */
    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }
}
