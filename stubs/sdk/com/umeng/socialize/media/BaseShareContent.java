/*
 * Stand-in for the UMeng social SDK (not rebuilt), with only the members this app calls.
 */
package com.umeng.socialize.media;

/** 某个平台的分享内容：标题、文字、媒体、链接 */
public abstract class BaseShareContent implements UMediaObject {

    private String title;
    private String shareContent;
    private UMediaObject shareMedia;
    private String targetUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareMedia(UMediaObject shareMedia) {
        this.shareMedia = shareMedia;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
