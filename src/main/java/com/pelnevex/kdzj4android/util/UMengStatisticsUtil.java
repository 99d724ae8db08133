package com.pelnevex.kdzj4android.util;

import android.content.Context;

import com.pelnevex.kdzj4android.KdzjConfig;
import com.umeng.analytics.MobclickAgent;

public class UMengStatisticsUtil {

	/**
	 * Every tracking call is a no-op unless KdzjConfig.isRelease is true, so builds without
	 * that flag send no statistics.
	 */
	private static boolean isEnable() {
		return KdzjConfig.getInstance().isRelease;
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
