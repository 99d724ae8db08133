/*
 * Splash-style view showing an image with a skip text over it, which counts down whole seconds
 * before telling a listener it is done. start posts a runnable to a Handler one second out. Each
 * run lowers sumSecond and either reschedules itself or calls cancel and then OnFinish. Tapping
 * the text ends the countdown early the same way.
 */
package com.pelnevex.kdzj4android.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.util.LogUtil;

/**
 * 功能 | 启动页面效果
 */
public class EventView extends LinearLayout {

	private OnEventFinishListener	finishListener;
	private OnClickListener			onClickListener;

	private ImageView				imageView;
	private TextView				textView;
	private Handler					handler;
	private Runnable				runnable;

	/**
	 * Number of one-second ticks before finishing, read by the runnable on every tick, so
	 * setSumSecond takes effect even mid-countdown. With the default 2, the first tick at 1 s
	 * leaves 1 and reschedules, and the second at 2 s leaves 0 and finishes. Zero or a negative
	 * value finishes at the first tick, 1 s after start.
	 */
	private int						sumSecond	= 2;

	public EventView(Context context) {
		this(context , null);
	}

	public EventView(Context context , AttributeSet attrs) {
		this(context , attrs , 0);
	}

	public EventView(Context context , AttributeSet attrs , int defStyle) {
		super(context , attrs , defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_eventview , this);
		//获取控件
		imageView = (ImageView) findViewById(R.id.eventview_imageview);
		textView = (TextView) findViewById(R.id.eventview_textview);
		//如果有设置监听则设置监听
		if (onClickListener != null) {
			setOnClickListener(onClickListener);
		}
		//为textview设置监听，关闭并回调完成
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
				if (finishListener != null) {
					finishListener.OnFinish();
				}
			}
		});
		//初始化Handler
		handler = new Handler();
		//每秒执行一次的倒计时任务
		runnable = new Runnable() {
			@Override
			public void run() {
				sumSecond--;
				LogUtil.d("sumSecond:" + sumSecond);
				//判断是否已经结束，有则结束并回调完成方法
				if (sumSecond <= 0) {
					cancel();
					if (finishListener != null) {
						finishListener.OnFinish();
					}
				} else {
					// Rescheduling posts this same runnable, so the removeCallbacks in cancel
					// stops the chain at any point.
					handler.postDelayed(this , 1000);
				}
			}
		};
	}

	/**
	 * 开始倒计时
	 */
	public void start() {
		if (handler != null && runnable != null) {
			handler.postDelayed(runnable , 1000);
			LogUtil.d("star");
		}
	}

	/**
	 * 结束页面
	 */
	public void cancel() {
		// Removes any pending tick, drops the whole-view click listener and hides the skip text.
		// It does not call OnFinish itself, so a caller that cancels directly gets no finish
		// callback.
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		setOnClickListener(null);
		textView.setVisibility(View.GONE);
	}

	/**
	 * 设置后台页面的秒数，默认2秒
	 * @param sumSecond
	 */
	public void setSumSecond(int sumSecond) {
		this.sumSecond = sumSecond;
	}

	/**
	 * 设置背景图片
	 * @param resId
	 */
	public void setBackgroundImage(int resId) {
		if (imageView != null)
			imageView.setImageResource(resId);
	}

	/**
	 * 设置启动后台倒计时跳过的监听事件
	 * 
	 * @param finishListener
	 */
	public void setFinishListener(OnEventFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	/**
	 * 设置整个后台的监听事件
	 * 
	 * @param onclickListener
	 */
	public void setOnclickListener(View.OnClickListener onclickListener) {
		// Keeps the listener in a field as well as setting it; cancel clears the view's listener
		// but leaves this field.
		this.onClickListener = onclickListener;
		setOnClickListener(onclickListener);
	}

	/**
	 * 事件结束监听
	 */
	public interface OnEventFinishListener {
		/**
		 * 当点击跳过按钮后触发或倒计时完成后触发
		 */
		void OnFinish();
	}

}
