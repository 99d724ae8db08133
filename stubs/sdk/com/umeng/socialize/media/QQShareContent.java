/*
 * Stand-in for the UMeng social SDK (not rebuilt), with only the members this app calls.
 */
package com.umeng.socialize.media;

/** QQ 分享内容 */
public class QQShareContent extends BaseShareContent {
}
