/*
 * Collects device identifiers and build details and converts every null to an empty string, so
 * callers can concatenate the values without checks. getIMEI falls back to ANDROID_ID, and
 * getPhoneInfo joins all the values into one log line.
 */
package com.pelnevex.kdzj4android.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 手机信息，取不到的值为空串，从不返回 null
 */
public class PhoneInfoUtil {

    /** 设备 IMEI；没有权限或取不到时用 ANDROID_ID */
    public static String getIMEI(Context context) {
        String imei = null;
        // getDeviceId can throw when phone-state access is not granted; the exception is logged
        // and treated the same as an empty result.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            LogUtil.d("PhoneInfoUtil", "取不到IMEI:" + e.getMessage());
        }
        // A null or empty IMEI both trigger the fallback, so the result is empty only when
        // ANDROID_ID is also unavailable.
        if (TextUtils.isEmpty(imei)) {
            imei = getAndroidId(context);
        }
        return imei;
    }

    /** ANDROID_ID */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return notNull(androidId);
    }

    /** 厂商 */
    public static String getManufacturerName() {
        return notNull(Build.MANUFACTURER);
    }

    /** 型号 */
    public static String getModelName() {
        return notNull(Build.MODEL);
    }

    /** 系统版本 */
    public static String getSysVersionStr() {
        return notNull(Build.VERSION.RELEASE);
    }

    /** 手机信息汇总（打印日志用） */
    public static String getPhoneInfo(Context context) {
        // ANDROID_ID is listed separately even when getIMEI has already used it in place of the
        // IMEI, so the same value can appear twice.
        return "IMEI:" + getIMEI(context)
                + ", AndroidID:" + getAndroidId(context)
                + ", Manufacturer:" + getManufacturerName()
                + ", Model:" + getModelName()
                + ", System:" + getSysVersionStr()
                + ", SDK:" + Build.VERSION.SDK_INT;
    }

    /**
     * Maps null to an empty string so every public getter keeps the no-null rule.
     */
    private static String notNull(String value) {
        return value == null ? "" : value;
    }
}
