/*
 * Stand-in for the UMeng social SDK (not rebuilt), with only the members this app calls.
 */
package com.umeng.socialize.media;

/** 可分享的媒体 */
public interface UMediaObject {
}
