/*
 * Stand-in for the UMeng update SDK (not rebuilt), with only the members this app calls.
 * There is no update service: every check finds no update and tells the listener so on the main thread.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** 友盟自动更新（替身）：每次检查都是"没有更新" */
public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    private static UmengUpdateListener updateListener;

    /** 设置检查结果回调，之后的检查都回调它 */
    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** 自动检查更新 */
    public static void update(Context context) {
        answerNoUpdate();
    }

    /** 手动检查更新 */
    public static void forceUpdate(Context context) {
        answerNoUpdate();
    }

    /** 在主线程回调"没有更新" */
    private static void answerNoUpdate() {
        Log.d(TAG, "update check: no update");
        final UmengUpdateListener listener = updateListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(UpdateStatus.No, null);
            }
        });
    }
}
