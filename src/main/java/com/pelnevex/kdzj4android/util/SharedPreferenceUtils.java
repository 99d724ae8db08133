/*
 * Reads and writes single values in one private preferences file shared by the whole app. Each
 * save opens an editor and commits synchronously, so it blocks until the write finishes and any
 * later read sees the new value.
 */
package com.pelnevex.kdzj4android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的配置存储（整个应用共用一个文件）
 */
public class SharedPreferenceUtils {

    private static final String PREFS_NAME = "kdzj_prefs";

    public static SharedPreferences getSharedPreferences(Context context) {
        // Every accessor goes through here, so all keys share one namespace; MODE_PRIVATE keeps
        // the file to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void saveBooleanValue(Context context, String key, boolean value) {
        // commit writes on the calling thread, and its success flag is ignored.
        getSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static long getLongValue(Context context, String key, long defValue) {
        return getSharedPreferences(context).getLong(key, defValue);
    }

    public static void saveLongValue(Context context, String key, long value) {
        getSharedPreferences(context).edit().putLong(key, value).commit();
    }

    /** 没有保存过时为空串 */
    public static String getStringValue(Context context, String key) {
        // Reading a key that was stored with another type throws ClassCastException.
        return getSharedPreferences(context).getString(key, "");
    }

    public static void saveStringValue(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).commit();
    }
}
