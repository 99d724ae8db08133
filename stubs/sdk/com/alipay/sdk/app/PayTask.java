/*
 * Stand-in for the Alipay mobile SDK (not rebuilt), with only the members this app calls.
 * There is no Alipay: every payment ends unpaid, answered in the SDK's result format
 * resultStatus={X};result={Y};memo={Z} with status 6001 (payment not completed).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

/** 支付宝支付（替身）：不会付款成功 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** 发起支付（应在子线程调用），返回未付款的结果串 */
    public String pay(String payInfo) {
        Log.d("PayTask", "pay: Alipay not available, not paid");
        return "resultStatus={6001};result={};memo={支付未完成}";
    }
}
