/*
 * Stand-in for the UMeng online-config SDK (not rebuilt), with only the members this app calls.
 * No parameters are fetched: a parameter reads from the system property "umeng.onlineconfig.<key>", empty when unset.
 */
package com.umeng.onlineconfig;

import android.content.Context;
import android.util.Log;

/** 友盟在线参数（替身）：参数取自系统属性 */
public class OnlineConfigAgent {

    private static final String TAG = "OnlineConfigAgent";

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    private OnlineConfigAgent() {
    }

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /** 拉取在线参数（替身：不拉取） */
    public void updateOnlineConfig(Context context) {
        Log.d(TAG, "updateOnlineConfig: no online parameters");
    }

    public void setDebugMode(boolean debug) {
    }

    /** 读取在线参数（替身：系统属性 umeng.onlineconfig.<key>），未设置时为空字符串 */
    public String getConfigParams(Context context, String key) {
        return System.getProperty("umeng.onlineconfig." + key, "");
    }
}
