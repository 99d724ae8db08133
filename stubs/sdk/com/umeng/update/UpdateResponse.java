/*
 * Stand-in for the UMeng update SDK (not rebuilt), with only the members this app calls.
 * The app never reads an update description, so this type carries nothing.
 */
package com.umeng.update;

/** 更新信息（替身：无内容） */
public class UpdateResponse {
}
