/*
 * Stand-in for the UMeng social SDK (not rebuilt), with only the members this app calls.
 */
package com.umeng.socialize.bean;

/** 分享平台 */
public enum SHARE_MEDIA {
    SINA,
    TENCENT,
    SMS
}
