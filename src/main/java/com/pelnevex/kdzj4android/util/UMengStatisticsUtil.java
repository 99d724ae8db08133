package com.pelnevex.kdzj4android.util;

import android.content.Context;

import com.pelnevex.kdzj4android.App;
import com.umeng.analytics.MobclickAgent;

public class UMengStatisticsUtil {

	/**
	 * Every tracking call is a no-op unless App.getInstance().isRelease is true, so builds without
	 * that flag send no statistics.
	 */
	private static boolean isEnable() {
		return com.pelnevex.kdzj4android.KdzjConfig.getInstance().isRelease;
	}
	
	/**
	 * 统计onResume
	 * 
	 * @param context
	 */
	public static void onResume(Context context) {
		if (isEnable()) {
			MobclickAgent.onResume(context);
		}
	}
	
	/**
	 * 统计onPause
	 * 
	 * @param context
	 */
	public static void onPause(Context context) {
		if (isEnable()) {
			MobclickAgent.onPause(context);
		}
	}

	/**
	 * 事件统计
	 * 
	 * @param context
	 * @param eventId
	 *            事件标识符
	 */
	public static void onEvent(Context context, String eventId) {
		if (isEnable()) {
			MobclickAgent.onEvent(context, eventId);
		}
	}

}
