/*
 * Stand-in for the UMeng social SDK (not rebuilt), with only the members this app calls.
 * There is no share service behind it: opening the share panel or posting a share answers "not shared"
 * (StatusCode.ST_CODE_ERROR) to the listener on the main thread.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

/** 分享服务（替身）：分享都不成功 */
public class UMSocialService {

    private static final String TAG = "UMSocialService";

    private final String descriptor;
    private String shareContent;
    private UMediaObject shareMedia;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    /** 设置分享文字 */
    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    /** 设置分享媒体 */
    public void setShareMedia(UMediaObject shareMedia) {
        this.shareMedia = shareMedia;
    }

    /** 打开分享面板：没有可用平台，回调"未分享" */
    public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
        Log.d(TAG, descriptor + " openShare: no share platform, not shared: " + shareContent);
        answerNotShared(null, listener);
    }

    /** 直接分享到某平台：回调"未分享" */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        Log.d(TAG, descriptor + " postShare " + platform + ": not shared: " + shareContent);
        answerNotShared(platform, listener);
    }

    /** 在主线程依次回调 onStart 与失败的 onComplete */
    private void answerNotShared(final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(platform, StatusCode.ST_CODE_ERROR, null);
            }
        });
    }
}
