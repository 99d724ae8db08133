/*
 * Shows toasts from any thread by running the display on the main looper. It keeps one current
 * toast, so each new message cancels the previous one instead of queueing behind it. The overloads
 * without a context use the App instance, and showTimeMessage cancels its toast after a given
 * delay.
 */
package com.pelnevex.kdzj4android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelnevex.kdzj4android.App;

/**
 * 提示信息，可在任意线程调用（在主线程显示）
 */
public class ToastUtil {

    /**
     * Bound to the main looper; it is used both to move work to the main thread and to schedule
     * the timed cancel.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The last toast shown. It is read and written only inside showOnMain, which runs only on the
     * main thread.
     */
    private static Toast toast;

    /** 长时间提示 */
    public static void showLongMessage(String msg) {
        show(App.getInstance(), msg, Toast.LENGTH_LONG, 0);
    }

    /** 长时间提示 */
    public static void showLongMessage(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, 0);
    }

    /** 短时间提示 */
    public static void showShortMessage(String msg) {
        show(App.getInstance(), msg, Toast.LENGTH_SHORT, 0);
    }

    /** 提示 millis 毫秒后消失 */
    public static void showTimeMessage(String msg, int millis) {
        show(App.getInstance(), msg, Toast.LENGTH_SHORT, millis);
    }

    private static void show(final Context context, final String msg, final int duration, final int millis) {
        // On the main thread the toast appears at once; from any other thread it is posted and
        // appears after the work already queued on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showOnMain(context, msg, duration, millis);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showOnMain(context, msg, duration, millis);
                }
            });
        }
    }

    private static void showOnMain(Context context, String msg, int duration, int millis) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps the toast from holding an Activity. current is captured
        // locally, so the delayed cancel hits this toast even after the field has been replaced.
        final Toast current = Toast.makeText(context.getApplicationContext(), msg, duration);
        toast = current;
        current.show();
        // A positive millis shortens the display; for example, 1000 cancels a LENGTH_SHORT toast
        // after one second. A value of 0 or less keeps the system duration.
        if (millis > 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    current.cancel();
                }
            }, millis);
        }
    }
}
