/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk (not rebuilt), with only the members this app calls.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** 微信支付结果 */
public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return 5;
    }
}
