/*
 * Stand-in for the UMeng social SDK (not rebuilt), with only the members this app calls.
 * A handler is added to the process-wide SocializeConfig under its request code. No sign-in is ever
 * started, so a result handed back to it is only logged: sign-in is not done.
 */
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;

/** 平台处理器：按请求码登记，授权不会完成 */
public abstract class UMSsoHandler {

    private final int requestCode;
    private String title;
    private String targetUrl;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /** 分享标题 */
    public void setTitle(String title) {
        this.title = title;
    }

    /** 分享链接 */
    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /** 把本平台加入分享 SDK */
    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /** 授权页返回（替身：没有授权，只记日志） */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.d("UMSsoHandler", getClass().getSimpleName() + " authorizeCallBack " + requestCode + "/" + resultCode
                + ": not signed in");
    }
}
