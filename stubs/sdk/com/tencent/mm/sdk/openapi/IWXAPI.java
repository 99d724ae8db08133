/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk (not rebuilt), with only the members this app calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** 与微信通信的接口 */
public interface IWXAPI {

    /** 向微信注册 appId */
    boolean registerApp(String appId);

    /** 发请求给微信，结果以 Intent 送回应用的回调页 */
    boolean sendReq(BaseReq req);

    /** 解析回调页收到的 Intent，交给 handler；不是微信的 Intent 时返回 false */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
