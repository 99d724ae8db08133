/*
 * Stand-in for the UMeng social SDK (not rebuilt), with only the members this app calls.
 */
package com.umeng.socialize.media;

import android.content.Context;

/** 分享图片：资源图或网络图片地址 */
public class UMImage implements UMediaObject {

    private int resId;
    private String imageUrl;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
