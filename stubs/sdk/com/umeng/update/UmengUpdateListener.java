/*
 * Stand-in for the UMeng update SDK (not rebuilt), with only the members this app calls.
 */
package com.umeng.update;

/** 更新检查结果回调 */
public interface UmengUpdateListener {

    /** updateStatus 见 UpdateStatus；没有更新时 updateInfo 为 null */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
