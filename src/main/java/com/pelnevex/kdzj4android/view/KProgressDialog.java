/*
 * Loading dialog that shows a MetaballView animation. windowDeploy gives its window a transparent
 * background, a centered position and its own pop-up animation. The animation view is made visible
 * on show and hidden on dismiss.
 */
package com.pelnevex.kdzj4android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelnevex.kdzj4android.R;

public class KProgressDialog extends Dialog {

	private Context			context;
	private MetaballView	loadingBall;
	private CharSequence	loadingContent;
	private Window			window;

	public KProgressDialog(Context context) {
		this(context, R.style.CustomDialog);
	}

	public KProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.layout_loading, null);
		setContentView(view);
		loadingBall = (MetaballView) view.findViewById(R.id.loading_ball);
	}

	@Override
	public void show() {
		// Dialog runs onCreate during the first show, and that is where loadingBall is found, so
		// super.show() has to come before the visibility change.
		super.show();
		loadingBall.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示带动画效果的加载dialog
	 */
	public void showAnimation() {
		windowDeploy(0, 0);
		show();
	}

	/**
	 * @param loadTxt 加载显示的文本信息
	 */
	public void show(CharSequence loadTxt) {
		this.loadingContent = loadTxt;
		showAnimation();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		loadingBall.setVisibility(View.GONE);
	}

	/**
	 * x and y offset the window from the position that CENTER gravity gives it; showAnimation
	 * passes 0 and 0.
	 */
	public void windowDeploy(int x, int y) {
		window = getWindow(); // 得到对话框
		window.setWindowAnimations(R.style.ProgressDialogAnimation); // 设置窗口弹出动画
		window.setBackgroundDrawableResource(R.color.float_transparent); // 设置对话框背景为透明
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = x; // 这两句设置了对话框的位置.0为中间
		wl.y = y;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
	}

}
