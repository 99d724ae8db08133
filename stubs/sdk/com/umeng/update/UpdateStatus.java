/*
 * Stand-in for the UMeng update SDK (not rebuilt), with only the members this app calls.
 * The app compares with the literal 1 ("no update"), which is the value used here.
 */
package com.umeng.update;

/** 更新检查状态 */
public class UpdateStatus {

    /** 没有可用更新 */
    public static final int No = 1;
}
