/*
 * Stand-in for the UMeng social SDK (not rebuilt), with only the members this app calls.
 * Nothing is ever shared, so the callbacks hand no entity (null); the type is only named by the listener.
 */
package com.umeng.socialize.bean;

/** 分享实体（替身：无内容） */
public class SocializeEntity {
}
