/*
 * Stand-in for the UMeng social SDK (not rebuilt), with only the members this app calls.
 * The app treats 200 as shared and 510 as failed; the stand-in only ever answers failed.
 */
package com.umeng.socialize.bean;

/** 分享结果状态码 */
public class StatusCode {

    /** 分享失败 */
    public static final int ST_CODE_ERROR = 510;
}
