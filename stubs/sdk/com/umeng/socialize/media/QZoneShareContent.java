/*
 * Stand-in for the UMeng social SDK (not rebuilt), with only the members this app calls.
 */
package com.umeng.socialize.media;

/** QQ 空间分享内容 */
public class QZoneShareContent extends BaseShareContent {
}
