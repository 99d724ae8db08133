/*
 * Sets or clears the light-status-bar flag on a window's decor view, which switches the status bar
 * icons between dark and light.
 */
package com.pelnevex.kdzj4android.util;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * 状态栏
 */
public class StatusBarUtils {

    /** 状态栏文字和图标改为黑色（black 为 false 时改回白色），Android 6.0 起有效 */
    public static void setStatusTextBlack(Window window, boolean black) {
        // The flag exists only from API 23; older systems and a null window return without any
        // change.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = window.getDecorView();
        // The current flags are read and only one bit is changed, so other system UI flags such as
        // fullscreen or layout flags stay as they were.
        int flags = decorView.getSystemUiVisibility();
        if (black) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
