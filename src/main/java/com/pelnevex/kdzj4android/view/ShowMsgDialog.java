/*
 * Message dialog with a title, a message and one confirm button. show(title, msg) stores the text
 * and then shows the dialog. onCreate, which runs on the first show, copies the text and the
 * listener into the inflated views.
 */
package com.pelnevex.kdzj4android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;

public class ShowMsgDialog extends Dialog {

	private Context				context;

	private TextView			titleTextView;
	private TextView			msgTextView;
	private Button				conformBtn;

	private String				titleStr;
	private String				msgStr;

	private View.OnClickListener confirmClickListener;

	public ShowMsgDialog(Context context) {
		this(context, R.style.CustomDialog);
	}

	public ShowMsgDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
		setContentView(view);
		titleTextView = (TextView) view.findViewById(R.id.dialog_title_textview);
		msgTextView = (TextView) view.findViewById(R.id.dialog_msg_textview);
		conformBtn = (Button) view.findViewById(R.id.conform_btn);
		// A listener given through setConfirmClickListener replaces the default dismiss, so it has
		// to close the dialog itself if that is wanted. It must be set before the first show,
		// because onCreate reads it only then.
		if (confirmClickListener != null) {
			conformBtn.setOnClickListener(confirmClickListener);
		} else {
			conformBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		// A null or empty title or message leaves whatever text the layout defines.
		if (!TextUtils.isEmpty(titleStr)) {
			titleTextView.setText(titleStr);
		}
		if (!TextUtils.isEmpty(msgStr)) {
			msgTextView.setText(msgStr);
		}
		getWindow().setWindowAnimations(R.style.ProgressDialogAnimation);
	}

	public void setConfirmClickListener(View.OnClickListener confirmClickListener) {
		this.confirmClickListener = confirmClickListener;
	}

	/**
	 * @param title
	 *            标题
	 * @param msg
	 *            内容
	 */
	public void show(String title, String msg) {
		// The fields are written before super.show so that onCreate can read them. Because
		// onCreate runs once per dialog, a later show on the same instance does not update the
		// views.
		this.titleStr = title;
		this.msgStr = msg;
		super.show();
	}

}
