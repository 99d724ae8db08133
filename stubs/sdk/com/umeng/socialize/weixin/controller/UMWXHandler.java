/*
 * Stand-in for the UMeng social SDK (not rebuilt), with only the members this app calls.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/** 微信 / 微信朋友圈平台 */
public class UMWXHandler extends UMSsoHandler {

    private boolean toCircle;
    private boolean showCompressToast = true;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(5654);
    }

    /** true 为朋友圈 */
    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    /** 是否提示图片被压缩 */
    public void showCompressToast(boolean show) {
        this.showCompressToast = show;
    }
}
