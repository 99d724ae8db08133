/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk (not rebuilt), with only the members this app calls.
 */
package com.tencent.mm.sdk.modelbase;

/** 发给微信的请求 */
public abstract class BaseReq {

    /** 请求类型，5 为微信支付 */
    public abstract int getType();
}
