/*
 * Runs the first step of password recovery: the user enters a phone number, asks the server for a
 * verification code, and then opens GetBackPwdAct with the number and the code. A successful code
 * request disables the code button and starts a one-second Timer. Each tick is posted to the UI
 * thread and counts the shared getCodeTime field down to zero, then the button is enabled again. A
 * broadcast receiver is registered in onCreate and unregistered in onDestroy; it reads incoming
 * SMS and fills the code field with the first run of digits from matching messages. When
 * GetBackPwdAct returns RESULT_OK this screen finishes as well, and the form is animated into view
 * once the reveal background reaches its finished state.
 */
package com.pelnevex.kdzj4android.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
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
import com.pelnevex.kdzj4android.http.model.StringResult;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.util.Utils;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>文件名: ForgetPwdAct.java</p>
 * <p>描述: 忘记密码界面</p>
 */
public class ForgetPwdAct extends BaseAct {

	/**
	 * Action string of the SMS broadcast that the receiver below is registered for in onCreate.
	 */
	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	
	/* 提交表单布局 */
	private View formView;
	/* 手机号 */
	private EditText telEdit;
	/* 验证码 */
	private EditText codeEdit;
	/* 获取验证码 */
	private Button getCodeBtn;
	/* 下一步 */
	private Button nextBtn;
	
	/**
	 * Top bar view; onStateChange moves it up by its own height and then slides it back into
	 * place.
	 */
	private View actionBar;
	/* 返回按钮 */
	private ImageButton backBtn;
	/* 标题 */
	private TextView titleView;
	
	/* 定义计时器 */
	private Timer timer;
	/*定义获取验证码所需时间*/
	private int getCodeTime = 60;
	
	/**
	 * Created and registered in onCreate; the null check in onDestroy guards the unregister call.
	 */
	private SmsReciver smsReciver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forgetpwd);
		setupRevealBackground(savedInstanceState);
		
		initStatusView();
		
		initView();
		
		/* 接收到短信 */
		IntentFilter filter = new IntentFilter();
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction(SMS_RECEIVED_ACTION);
		// Paired with unregisterReceiver in onDestroy, so an SMS that arrives at any time while
		// this activity exists can fill the code field.
		smsReciver = new SmsReciver();
		//注册短信广播接收器
		registerReceiver(smsReciver, filter);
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
		titleView.setText("找回密码");
		
		/* 手机号 */ 
		telEdit = (EditText) findViewById(R.id.tel_edit);
		/* 验证码 */
		codeEdit = (EditText) findViewById(R.id.code_edit);
		
		getCodeBtn = (Button) findViewById(R.id.getcode_btn);
		getCodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getCodeRequestTask();
			}
		});
		
		/* 下一步 */
		nextBtn = (Button) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes on only when the phone field is non-empty and the code is exactly four
				// characters. A code such as 123 or 12345 is ignored without any message, while an
				// empty phone number shows a toast from checkFormData.
				if ((checkFormData()) && (codeEdit.getText().toString().length() == 4)) {
					/* 跳转至设置新密码页面 */
					Bundle bundle = new Bundle();
					bundle.putString("TEL", telEdit.getText().toString());
					bundle.putString("CODE", codeEdit.getText().toString());
					// Request code 0; onActivityResult below does not look at it and checks only
					// for RESULT_OK.
					startActFromLocationForResult(ForgetPwdAct.this, GetBackPwdAct.class, bundle, 0);
				}
			}
		});
	}
	
	/**
	 * <p>描述: 检查提交参数是否为空</p>
	 */
	private boolean checkFormData() {
		// Only emptiness is checked, so any non-empty text counts as a phone number, with no
		// format check.
		if ("".equals(telEdit.getText().toString())) {
			ToastUtil.showLongMessage("请输入手机号");
			return false;
		}
		return true;
	}
	
	/**
	 * <p>描述: 获取验证码</p>
	 */
	private void getCodeRequestTask() {
		if (checkFormData() ) {
			KRequestParams params = new KRequestParams();
			params.addParameter("mobile", telEdit.getText().toString());
			// type and checkMoblie are sent as fixed values alongside the entered number.
			params.addParameter("type", "1");
			params.addParameter("checkMoblie", "1");	
			
			KHttpUtils.sendPost(config.GET_CODE_URL, params, new KRequestCallBack<StringResult>() {
				@Override
				public void onStart() {
					super.onStart();
					// The progress dialog shown here is dismissed in both onSuccess and onFailure.
					showDialog();
				}
				
				@Override
				public void onSuccess(StringResult result) {
					dismissDialog();
					if (result.isSuccess()) {
						ToastUtil.showLongMessage("验证码已发送");
						
						/* 设置按钮为不可按状态 */
						getCodeBtn.setEnabled(false);
						/* 开启计时器 */
						timer = new Timer(true);
						// Each tick hops to the UI thread because the button may only be changed
						// there. Starting from 60, the first tick runs at once and shows (60), and
						// every later tick lowers the count by one. The tick that finds 0
						// therefore comes 60 seconds after the start and enables the button again.
						TimerTask task = new TimerTask() {
							
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										getCodeBtn.setText("(" + getCodeTime + ")");
										if (getCodeTime == 0) {
											getCodeBtn.setEnabled(true);
											getCodeBtn.setText("获取验证码");
											// Cancelling stops further ticks of this Timer; the
											// next successful request creates a new Timer.
											timer.cancel();
											// getCodeTime goes back to 60 only here, when a
											// countdown ends.
											getCodeTime = 60;
										} else {
											getCodeTime --;
										}
									}
								});
							}
						};
						/* 每隔1秒自动执行一次 */
						timer.schedule(task, 0, 1000);
					} else {
						// On a server-side refusal the button stays enabled and no countdown
						// starts.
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
	
	/**
	 * <p>描述: 读取短信</p>
	 */
	class SmsReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("接收到短信");
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The SMS extras carry the raw message parts under the pdus key; each part is
				// decoded and checked separately.
				Object[] pdusObj = (Object[]) bundle.get("pdus");
				for (Object p : pdusObj) {
					SmsMessage msg = SmsMessage.createFromPdu((byte[])p);
					String msgTxt = msg.getMessageBody();
					Date date = new Date(msg.getTimestampMillis());//时间
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					String receiveTime = format.format(date);
					String senderNumber = msg.getOriginatingAddress();//发送短信的手机号码   
					System.out.println("发送人：" + senderNumber +" " + "接受时间：" + receiveTime);
				
					// Only parts containing the fixed marker text fill the code field, and each
					// matching part overwrites it, so the last match wins.
					if (msgTxt.contains("快点自驾")) {
						String regNumb = getNumbers(msgTxt);
						//自动填入验证码
						codeEdit.setText(regNumb);
					}
				}
			}
		}
	}
	
	/**
	 * <p>描述: 取短信内容中的第一串数字</p>
	 */
	public String getNumbers(String content) { 
        // Returns the first run of digits, so a body like 'abc 12 x 3456' yields 12. A body with
        // no digits yields the empty string, which then clears the code field.
        Pattern pattern = Pattern.compile("\\d+"); 
        Matcher matcher = pattern.matcher(content); 
        if (matcher.find()) { 
                return matcher.group(0); 
        } 
        return ""; 
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GetBackPwdAct sets RESULT_OK after the password is reset, so both screens close
		// together.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops pending ticks from touching the button after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		/* 注销广播接收器 */
		if (smsReciver != null) {
			unregisterReceiver(smsReciver);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		/* 页面统计 */
		UMengStatisticsUtil.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		/* 页面统计 */
		UMengStatisticsUtil.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the closing transition slides this screen out to the right.
		overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
	}	
	
	@Override
	public void onStateChange(int state) {
		super.onStateChange(state);
		// When the reveal finishes, the bar starts one height above its place, the form starts
		// half a screen lower and transparent, and the next button starts transparent. All three
		// animate to their rest state, the form after 200 ms and the button after 700 ms. Any
		// other state hides all three.
		if (RevealBackgroundView.STATE_FINISHED == state) {
			actionBar.setTranslationY(-actionBar.getHeight());
			actionBar.setVisibility(View.VISIBLE);
			formView.setTranslationY(Utils.getScreenHeight(this)/2);
			formView.setAlpha(0);
			formView.setVisibility(View.VISIBLE);
			nextBtn.setAlpha(0);
			nextBtn.setVisibility(View.VISIBLE);
			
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
			nextBtn.animate()
					  .alpha(1)
					  .setDuration(700)
					  .setStartDelay(700)
					  .setInterpolator(interpolator)
					  .start();
		} else {
			actionBar.setVisibility(View.INVISIBLE);
			formView.setVisibility(View.INVISIBLE);
			nextBtn.setVisibility(View.INVISIBLE);
		}
	}

}
