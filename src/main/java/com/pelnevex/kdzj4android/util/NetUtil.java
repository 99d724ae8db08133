/*
 * Reports whether the device has a connected active network. If it does not, it shows a long toast
 * before returning false, so callers can stop without adding their own message.
 */
package com.pelnevex.kdzj4android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtil {

    /** 有网络时返回 true；没有时提示并返回 false */
    public static boolean isConnectedFailShow(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        ToastUtil.showLongMessage("网络不可用，请检查网络设置");
        return false;
    }
}
