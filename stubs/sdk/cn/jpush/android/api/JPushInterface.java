/*
 * Stand-in for the JPush Android client (not rebuilt), with only the members this app calls.
 * There is no push service: nothing is registered or delivered. Alias and tags are accepted (result 0
 * on the main thread), the stop/resume switch is kept in memory, and the action and extra names are the
 * ones a push broadcast to the app's receiver would carry.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

/** 极光推送（替身）：不收发推送 */
public class JPushInterface {

    private static final String TAG = "JPushInterface";

    /** 注册成功，带 EXTRA_REGISTRATION_ID */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    /** 自定义消息，带 EXTRA_MESSAGE / EXTRA_EXTRA */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** 收到通知，带 EXTRA_NOTIFICATION_ID 等 */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** 用户点开通知 */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** 富媒体推送回调 */
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.RICHPUSH_CALLBACK";
    /** 连接状态变化，带 EXTRA_CONNECTION_CHANGE */
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** 附加字段（JSON 字符串） */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** 通知 id（int） */
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
    /** 通知内容 */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    /** 消息 id */
    public static final String EXTRA_PUSH_ID = "cn.jpush.android.PUSH_ID";
    /** 是否已连接（boolean） */
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static volatile boolean pushStopped;

    /** 初始化推送 */
    public static void init(Context context) {
        Log.d(TAG, "init: no push service");
    }

    public static void setDebugMode(boolean debug) {
    }

    /** 页面进入前台 */
    public static void onResume(Context context) {
    }

    /** 页面离开前台 */
    public static void onPause(Context context) {
    }

    /** 停止推送 */
    public static void stopPush(Context context) {
        pushStopped = true;
    }

    /** 恢复推送 */
    public static void resumePush(Context context) {
        pushStopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return pushStopped;
    }

    /** 注册 id，没有注册时为空字符串 */
    public static String getRegistrationID(Context context) {
        return "";
    }

    /** 清除推送通知（替身不发通知，无可清除） */
    public static void clearAllNotifications(Context context) {
    }

    /** 清除本地通知（替身不发通知，无可清除） */
    public static void clearLocalNotifications(Context context) {
    }

    /** 设置别名，主线程回调结果 0 */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        answer(callback, alias, null);
    }

    /** 设置标签，主线程回调结果 0 */
    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        answer(callback, null, tags);
    }

    private static void answer(final TagAliasCallback callback, final String alias, final Set<String> tags) {
        Log.d(TAG, "alias=" + alias + " tags=" + tags + ": accepted");
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
