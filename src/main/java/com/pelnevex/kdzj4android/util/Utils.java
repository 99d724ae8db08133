/*
 * Static helpers for dp conversion, screen and status bar sizes, the app version name and external
 * storage state.
 */
package com.pelnevex.kdzj4android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;

/**
 * 常用工具：尺寸换算、屏幕尺寸、版本名、SD 卡
 */
public class Utils {

    /** dp 转为像素 */
    public static int dpToPx(int dp) {
        // Uses system resources, so no Context is needed. Adding 0.5 rounds to the nearest pixel:
        // 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** 屏幕高度（像素） */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 屏幕宽度（像素） */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 状态栏高度（像素），取不到时为 0 */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework dimen by name. An id of 0 means the resource does not exist on
        // this system, and the method returns 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /** 应用的版本名，取不到时为空串 */
    public static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the manifest sets none, so null is mapped to an empty
            // string.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** SD 卡是否已挂载 */
    public static boolean sdCardIsExists() {
        // Only the MEDIA_MOUNTED state counts, so a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
