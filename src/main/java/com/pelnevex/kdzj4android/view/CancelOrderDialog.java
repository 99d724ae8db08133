/*
 * A full-width dialog anchored to the bottom of the screen that lists cancellation reasons from a
 * string array as radio buttons and passes the confirm click to the caller's listener. The
 * listener must be set before the dialog is first shown, because only onCreate reads it.
 * getSelectString returns the text of the chosen reason.
 */
package com.pelnevex.kdzj4android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelnevex.kdzj4android.R;

/**
 * 取消订单对话框：选择取消原因，点确定回调
 */
public class CancelOrderDialog extends Dialog {

	/**
	 * Used in onCreate to inflate the layout and read resources.
	 */
	private Context				context;

	private RadioGroup			reasonGroup;
	private Button				confirmBtn;

	/**
	 * Read only in onCreate, so setting it after the first show does not change the button.
	 */
	private View.OnClickListener confirmClickListener;

	public CancelOrderDialog(Context context) {
		this(context, R.style.CancelOrderDialog);
	}

	public CancelOrderDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_order, null);
		setContentView(view);
		reasonGroup = (RadioGroup) view.findViewById(R.id.cancel_order_reason_group);
		confirmBtn = (Button) view.findViewById(R.id.cancel_order_confirm_btn);

		// 原因列表，默认选中第一项
		String[] reasons = context.getResources().getStringArray(R.array.cancel_order_reasons);
		for (int i = 0; i < reasons.length; i++) {
			RadioButton radioButton = new RadioButton(context);
			// Ids run from 1 to reasons.length, so check(1) selects the first reason.
			radioButton.setId(i + 1);
			radioButton.setText(reasons[i]);
			reasonGroup.addView(radioButton, new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
		}
		// An empty array leaves nothing checked, so getSelectString returns an empty string.
		if (reasons.length > 0) {
			reasonGroup.check(1);
		}

		// 没有设置监听时，确定按钮只关闭对话框；设置的监听需自己关闭对话框
		if (confirmClickListener != null) {
			confirmBtn.setOnClickListener(confirmClickListener);
		} else {
			confirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		// 底部全屏宽
		getWindow().setGravity(Gravity.BOTTOM);
		// Display.getWidth is the full display width in pixels; giving the window that width,
		// together with bottom gravity, makes the dialog span the screen.
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();
		getWindow().setAttributes(p);

		getWindow().setWindowAnimations(R.style.AnimationUpDown);
	}

	public void setConfirmClickListener(View.OnClickListener confirmClickListener) {
		this.confirmClickListener = confirmClickListener;
	}

	/**
	 * @return 选中的取消原因，没有选中时为空字符串
	 */
	public String getSelectString() {
		// Before the first show, onCreate has not run and reasonGroup is null, so an empty string
		// is returned.
		if (reasonGroup == null) {
			return "";
		}
		// With nothing checked, the id is -1, the lookup finds no RadioButton and the method
		// returns an empty string.
		View checked = reasonGroup.findViewById(reasonGroup.getCheckedRadioButtonId());
		if (checked instanceof RadioButton) {
			return ((RadioButton) checked).getText().toString();
		}
		return "";
	}

}
