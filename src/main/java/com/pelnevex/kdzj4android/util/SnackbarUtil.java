/*
 * Shows a message with one action button and a cancel button as an AlertDialog built from the
 * anchor view's context.
 */
package com.pelnevex.kdzj4android.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 带操作按钮的提示（没有 design 库，用对话框代替 Snackbar）
 */
public class SnackbarUtil {

    /** 显示提示文字和一个操作按钮，点击按钮执行 action，另有“取消” */
    public static void showLong(final View anchor, String text, String actionText, final View.OnClickListener action) {
        // The anchor's context must be able to host a dialog, typically an Activity. The anchor is
        // also passed to the action listener as the clicked view.
        new AlertDialog.Builder(anchor.getContext())
                .setMessage(text)
                .setPositiveButton(actionText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null action the button is still shown, and tapping it only closes
                        // the dialog.
                        if (action != null) {
                            action.onClick(anchor);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
