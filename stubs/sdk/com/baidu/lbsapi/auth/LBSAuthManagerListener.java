/*
 * Stand-in for the Baidu LBS auth SDK (not rebuilt), with only the members this app calls.
 */
package com.baidu.lbsapi.auth;

/** key 校验结果回调，status 0 为成功 */
public interface LBSAuthManagerListener {

    void onAuthResult(int status, String msg);
}
