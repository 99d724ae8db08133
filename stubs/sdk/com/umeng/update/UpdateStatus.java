/*
 * Stand-in for the UMeng update SDK (not rebuilt), with only the members this app calls.
 */
package com.umeng.update;

/** 更新检查状态 */
public class UpdateStatus {

    /** 没有可用更新 */
    public static final int No = 1;
}
