/*
 * Stand-in for the JPush Android client (not rebuilt), with only the members this app calls.
 */
package cn.jpush.android.api;

import java.util.Set;

/** 设置别名 / 标签的结果回调，responseCode 0 为成功 */
public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
