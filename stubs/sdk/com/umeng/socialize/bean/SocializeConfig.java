/*
 * Stand-in for the UMeng social SDK (not rebuilt), with only the members this app calls.
 * One configuration for the process: it keeps the SSO handlers by request code.
 */
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

/** 分享配置：按请求码保存 SSO 处理器 */
public class SocializeConfig {

    private static final SocializeConfig CONFIG = new SocializeConfig();

    private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<UMSsoHandler>();

    private SocializeConfig() {
    }

    /** 进程内唯一的配置 */
    public static SocializeConfig getSocializeConfig() {
        return CONFIG;
    }

    /** 从分享面板移除平台（替身没有面板，不做任何事） */
    public void removePlatform(SHARE_MEDIA... platforms) {
    }

    /** 按处理器的请求码保存 */
    public synchronized void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.put(handler.getRequestCode(), handler);
    }

    /** 请求码对应的处理器，没有时为 null */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }
}
