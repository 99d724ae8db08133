/*
 * Second step of password recovery: takes the phone number and code passed under TEL and CODE,
 * lets the user type a new password twice, and posts all three values to the reset URL. Both
 * password fields turn off long-click selection and strip a trailing space each time their text
 * changes. On a successful reply the screen sets RESULT_OK and finishes, which makes ForgetPwdAct
 * close too. Failures and server refusals are shown as toasts and leave the form open.
 */
package com.pelnevex.kdzj4android.act;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.KRequestParams;
import com.pelnevex.kdzj4android.http.model.MainResult;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.util.Utils;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

/**
 * <p>文件名: GetBackPwdAct.java</p>
 * <p>描述: 设置新密码界面</p>
 */
public class GetBackPwdAct extends BaseAct {

	/* 表单布局 */
	private View formView;
	/* 新密码 */
	private EditText pwdEidt;
	/* 再次确认密码 */
	private EditText surePwdEdit;
	/* 提交 */
	private Button submitBtn;
	
	/* 传入参：手机号，验证码 */
	private String telNum;
	/**
	 * Filled from the CODE extra in onCreate and sent unchanged as the code parameter; here it is
	 * checked only for being non-empty.
	 */
	private String codeNum;
	
	private View actionBar;
	/* 返回按钮 */
	private ImageButton backBtn;
	/* 标题 */
	private TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_getbackpwd);
		setupRevealBackground(savedInstanceState);
		
		// Both extras are put by ForgetPwdAct's next button under these exact keys.
		telNum = getIntent().getStringExtra("TEL");
		codeNum = getIntent().getStringExtra("CODE");
		// finish() does not end onCreate, so the views are still set up after the error toast, and
		// then the activity closes.
		if (TextUtils.isEmpty(telNum) || TextUtils.isEmpty(codeNum)) {
			ToastUtil.showLongMessage("参数错误");
			finish();
		}
		
		initStatusView();
		initView();
	}
	
	/**
	 * <p>描述: 初始化相关控件</p>
	 */
	private void initView() {
		actionBar = findViewById(R.id.layout_actionbar_base);
		formView = findViewById(R.id.formView);
		
		backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText("设置新密码");
		
		pwdEidt = (EditText) findViewById(R.id.new_pwd_edit);
		/*禁用粘贴复制功能*/
		pwdEidt.setLongClickable(false); 
		pwdEidt.setTextIsSelectable(false); 
		/* 禁用输入空格功能 */
		pwdEidt.addTextChangedListener(new TextWatcher() {
			// Holds the cursor end read just before a deletion; it is used only inside
			// afterTextChanged.
			int selectionEnd = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int length = s.toString().length();
				// When the text ends in a space, the characters from the last position up to the
				// cursor are removed. For 'abc ' with the cursor at 4 this is delete(3,4), giving
				// 'abc'. The delete fires afterTextChanged again, so 'ab  ' loses one space per
				// call until the text no longer ends in a space. A space typed in the middle is
				// kept.
				if (s.toString().endsWith(" ")) {
					selectionEnd = pwdEidt.getSelectionEnd();
					s.delete(length-1, selectionEnd);
				}
			}
		});
		
		surePwdEdit = (EditText) findViewById(R.id.sure_pwd_edit);
		/*禁用粘贴复制功能*/
		surePwdEdit.setLongClickable(false); 
		surePwdEdit.setTextIsSelectable(false); 
		/* 禁用输入空格功能 */
		surePwdEdit.addTextChangedListener(new TextWatcher() {
			int selectionEnd = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int length = s.toString().length();
				// Same trailing-space removal as in the first password field, using this field's
				// own cursor.
				if (s.toString().endsWith(" ")) {
					selectionEnd = surePwdEdit.getSelectionEnd();
					s.delete(length-1, selectionEnd);
				}
			}
		});
		
		/* 提交 */ 
		submitBtn = (Button) findViewById(R.id.save_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestNewPwdTask();
			}
		});
	}
	
	/**
	 * <p>描述: 设置新密码</p>
	 */
	private void requestNewPwdTask() {
		// Checks run in order: first either field being empty, then the two values differing, and
		// only then is the request sent. The comparison is exact, so case and inner spaces count.
		if (TextUtils.isEmpty(pwdEidt.getText().toString()) ||
				TextUtils.isEmpty(surePwdEdit.getText().toString()))  {
			ToastUtil.showLongMessage("密码不能为空");
		} else if (!pwdEidt.getText().toString().equals(surePwdEdit.getText().toString())) {
			ToastUtil.showLongMessage("输入的密码不一致");
		} else {
			KRequestParams params = new KRequestParams();
			// telNum and codeNum come from the intent and are not read again; the password sent is
			// the text of the first field.
			params.addParameter("mobile", telNum);
			params.addParameter("password", pwdEidt.getText().toString());
			params.addParameter("code", codeNum);
			
			KHttpUtils.sendPost(config.GET_BACK_PWD_URL, params, new KRequestCallBack<MainResult>() {
				@Override
				public void onStart() {
					super.onStart();
					// The dialog is dismissed in onSuccess and onFailure alike.
					showDialog();
				}
				@Override
				public void onSuccess(MainResult result) {
					dismissDialog();
					if (result.isSuccess()) {
						ToastUtil.showLongMessage("找回密码成功，请登录");
						/* 返回至登录界面 */
						setResult(RESULT_OK);
						// RESULT_OK is set before finish, so ForgetPwdAct receives it in
						// onActivityResult and finishes as well.
						finish();
					} else {
						ToastUtil.showLongMessage(result.getMsg());
					}
				}
				
				@Override
				public void onFailure(String errorMsg) {
					dismissDialog();
					ToastUtil.showLongMessage(errorMsg);
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UMengStatisticsUtil.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		UMengStatisticsUtil.onPause(this);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish, so the closing slide also runs when onCreate finishes early
		// because extras are missing.
		overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
	}
	
	@Override
	public void onStateChange(int state) {
		super.onStateChange(state);
		// Same entrance as ForgetPwdAct: the bar comes in from above, the form rises from half a
		// screen below and fades in after 200 ms, and the submit button fades in after 700 ms.
		// Other states hide all three.
		if (RevealBackgroundView.STATE_FINISHED == state) {
			actionBar.setTranslationY(-actionBar.getHeight());
			actionBar.setVisibility(View.VISIBLE);
			formView.setTranslationY(Utils.getScreenHeight(this) / 2);
			formView.setAlpha(0);
			formView.setVisibility(View.VISIBLE);
			submitBtn.setAlpha(0);
			submitBtn.setVisibility(View.VISIBLE);
			DecelerateInterpolator interpolator = new DecelerateInterpolator();
			actionBar.animate()
					 .translationY(0)
					 .setDuration(500)
					 .setInterpolator(interpolator);
			formView.animate()
					.translationY(0)
					.alpha(1)
					.setDuration(500)
					.setStartDelay(200)
					.setInterpolator(interpolator);
			submitBtn.animate()
					  .alpha(1)
					  .setDuration(700)
					  .setStartDelay(700)
					  .setInterpolator(interpolator)
					  .start();
		} else {
			actionBar.setVisibility(View.INVISIBLE);
			formView.setVisibility(View.INVISIBLE);
			submitBtn.setVisibility(View.INVISIBLE);
		}
	}

}
