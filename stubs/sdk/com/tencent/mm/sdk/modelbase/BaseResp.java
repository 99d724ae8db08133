/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk (not rebuilt), with only the members this app calls.
 */
package com.tencent.mm.sdk.modelbase;

/** 微信返回的结果 */
public abstract class BaseResp {

    /** 结果码 */
    public interface ErrCode {
        /** 成功 */
        int ERR_OK = 0;
        /** 一般错误 */
        int ERR_COMM = -1;
    }

    public int errCode;

    public String errStr;

    /** 结果类型，2 为分享，5 为微信支付 */
    public abstract int getType();
}
