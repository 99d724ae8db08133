/*
 * Wraps JPush alias and tag registration, keeping the last value set successfully under PUSH_ALIAS
 * and PUSH_TAGS in shared preferences, so repeated calls with the same value send no SDK request.
 * Results arrive asynchronously in TagAliasCallback, and a stored value is written only when
 * responseCode is 0. setEmptyAlias clears the alias both at JPush and in the preference, after
 * which aliasIsExist returns false.
 */
package com.pelnevex.kdzj4android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashSet;
import java.util.Set;

public class JPushUtil {

    /**
     * Retry budget for failed alias requests; it is static and only decremented, so its three
     * retries are shared by every setJPushUserAlias call for the life of the process.
     */
    private static int maxRetry = 3;

    public static boolean aliasIsExist(Context context) {
        // Only the stored preference is consulted, not the SDK, so the answer reflects the last
        // successful set or clear.
        SharedPreferences sharedPreferences = SharedPreferenceUtils.getSharedPreferences(context);
        String oldAlias = sharedPreferences.getString("PUSH_ALIAS", "");
        if (!TextUtils.isEmpty(oldAlias)) {
            return true;
        }
        return false;
    }

    public static void setJPushUserAlias(final Context context, final String alias) {

        final SharedPreferences spf = SharedPreferenceUtils.getSharedPreferences(context);

        String oldAlias = spf.getString("PUSH_ALIAS", "");
        // A stored alias equal to the requested one means an earlier request succeeded, so nothing
        // is sent.
        if (oldAlias.equals(alias)) {
            LogUtil.d("别名已存在 --------------- " + alias);
        } else {

            JPushInterface.setAlias(context, alias, new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String resultAlias, Set<String> resultTags) {
                    if (responseCode == 0) {
                        LogUtil.d("添加别名成功：" + responseCode + " ----------------- " + resultAlias);
                        spf.edit().putString("PUSH_ALIAS", alias).commit();

                    } else {
                        LogUtil.d("添加别名失败：" + responseCode + " ----------------- " + resultAlias);

                        // Each failure re-enters this method, which re-reads the preference and
                        // sends again. Example: with a budget of 3, four failures in a row cause
                        // three retries and then the toast.
                        if (maxRetry > 0) {
                            maxRetry--;
                            setJPushUserAlias(context, alias);
                        } else {
                            ToastUtil.showLongMessage("添加用户别名失败！");
                        }
                    }
                }
            });
        }
    }
    
    public static void setJPushUserTags(final Context context, String... values) {
        if (values != null) {

            final SharedPreferences spf = SharedPreferenceUtils.getSharedPreferences(context);

            // The stored form joins tags with commas in argument order, e.g. "a","b" builds
            // ",a,b", and substring(1) gives "a,b". The comparison with the stored string is
            // order-sensitive, so the same tags given in another order send a new request; the set
            // sent to JPush drops duplicates.
            String tagsAryStr = "";
            final Set<String> tagsSet = new HashSet<>();
            for (String tag : values) {
                tagsSet.add(tag);
                tagsAryStr += "," + tag;
            }
            String oldTag = spf.getString("PUSH_TAGS", "");
            final String saveTags = tagsAryStr.substring(1);
            if (oldTag.equals(saveTags)) {
                LogUtil.d("TAG已存在 --------------- " + saveTags);
            } else {
                JPushInterface.setTags(context, tagsSet, new TagAliasCallback() {

                    @Override
                    public void gotResult(int responseCode, String resultAlias, Set<String> resultTags) {
                        if (responseCode == 0) {
                            spf.edit().putString("PUSH_TAGS", saveTags).commit();
                            LogUtil.d("添加TAG成功：" + responseCode + " ----------------- " + resultTags);
                        } else {
                            // A failed tag request is not retried and the stored tags stay as
                            // before.
                            LogUtil.d("添加TAG失败：" + responseCode + " ----------------- " + resultTags);
                        }
                    }

                });
            }
        }
    }

    public static void setEmptyAlias(final Context context) {
        JPushInterface.setAlias(context, "", new TagAliasCallback() {

            @Override
            public void gotResult(int responseCode, String resultAlias, Set<String> resultTags) {
                if (responseCode == 0) {
                    // The stored alias is reset only on success, so after a failed clear
                    // aliasIsExist still returns true and setJPushUserAlias with the old alias
                    // still skips the request.
                    SharedPreferences spf = SharedPreferenceUtils.getSharedPreferences(context);
                    spf.edit().putString("PUSH_ALIAS", "").commit();
                    LogUtil.d("别名已置空：" + responseCode + " ----------------- " + resultAlias);
                }
            }
        });
    }

}
