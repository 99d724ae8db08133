/*
 * Stand-in for the UMeng social SDK (not rebuilt), with only the members this app calls.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/** 分享回调 */
public class SocializeListeners {

    /** 分享开始与结束 */
    public interface SnsPostListener {

        void onStart();

        /** status 200 为分享成功 */
        void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity);
    }
}
