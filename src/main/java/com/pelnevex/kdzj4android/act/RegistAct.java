/*
 * Runs the phone-number sign-up screen: it requests an SMS verification code, fills the code field
 * from an incoming SMS, and submits the registration form. Once the reveal background finishes,
 * onStateChange slides in the action bar, form and button. A code request that succeeds starts a
 * one-second Timer countdown. That countdown keeps the code button disabled and shares getCodeTime
 * with the UI thread. A successful registration saves the member, writes the web session, and then
 * posts a "login" event before returning RESULT_OK. The SMS receiver and the timer both live until
 * onDestroy.
 */
package com.pelnevex.kdzj4android.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Editable;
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
import com.pelnevex.kdzj4android.http.model.LoginResult;
import com.pelnevex.kdzj4android.http.model.StringResult;
import com.pelnevex.kdzj4android.interfaces.WriteWebSessionCallBack;
import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.util.JPushUtil;
import com.pelnevex.kdzj4android.util.PhoneInfoUtil;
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

import org.simple.eventbus.EventBus;

public class RegistAct extends BaseAct {
	
	public static final int REQUEST_CODE_REGIST = 100;
	
	private View actionBar;
	
	private View formView;
	
	private ImageButton backBtn;
	
	private TextView titleView;
	private EditText telEdit;
	private EditText pwdEdit;
	private EditText codeEdit;
	private Button getCodeBtn;
	
	/**
	 * Seconds left before another code may be requested; each timer tick reads and decrements it,
	 * and it goes back to 60 when the countdown ends.
	 */
	private int getCodeTime=60;
	private Button regBtn;
	
	/**
	 * Broadcast action the platform sends when an SMS arrives; the receiver below listens for it.
	 */
	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	
	private SmsReciver smsReciver;
	/**
	 * Created anew for each successful code request; cancelled when the countdown reaches zero or
	 * in onDestroy.
	 */
	private Timer timer;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_regist);
		setupRevealBackground(savedInstanceState);
		initStatusView();
		initView();
		IntentFilter filter = new IntentFilter();
		// Highest possible priority, so this receiver is ordered ahead of lower-priority receivers
		// of the same broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction(SMS_RECEIVED_ACTION);  
        smsReciver = new SmsReciver();  
        // Registered for the activity's whole life and unregistered in onDestroy.
        registerReceiver(smsReciver, filter);
        EventBus.getDefault().register(this);
	}
	
	private void initView(){
		actionBar = findViewById(R.id.layout_actionbar_base);
		formView = findViewById(R.id.formView);
		backBtn = (ImageButton)findViewById(R.id.action_bar_left_imgbtn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView)findViewById(R.id.action_bar_title);
		titleView.setText("会员注册");
		
		telEdit = (EditText)findViewById(R.id.tel_edit);
		pwdEdit = (EditText)findViewById(R.id.pwd_edit);
		/**
		 * 密码编辑框限制输入空格
		 */
		pwdEdit.setLongClickable(false); 
		pwdEdit.setTextIsSelectable(false); 
		pwdEdit.addTextChangedListener(new TextWatcher() {
			private int selectionEnd = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {  
				String str = s.toString();
				int oldLenth = str.length();
				// Only a trailing space is removed: for "abc " with the cursor at 4, delete(3, 4)
				// leaves "abc".
				if (str.endsWith(" ")) {
					selectionEnd = pwdEdit.getSelectionEnd();
					s.delete(oldLenth - 1, selectionEnd); 
				}
			}
		});
		codeEdit = (EditText)findViewById(R.id.code_edit);
		getCodeBtn = (Button)findViewById(R.id.getcode_btn);
		getCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCodeRequestTask();
			}
		});
		regBtn = (Button)findViewById(R.id.reg_btn);
		regBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestRegTask();
				UMengStatisticsUtil.onEvent(RegistAct.this,getResources().getString(R.string.kdzj_regist));
			}
		});
	}
	
	/**
	 * Only an empty number is rejected here; the 11-digit length check happens only on
	 * registration.
	 */
	private void getCodeRequestTask(){
		if ("".equals(telEdit.getText().toString())) {
			ToastUtil.showLongMessage("请输入手机号");
		}else {
			KRequestParams params = new KRequestParams();
			params.addParameter("mobile", telEdit.getText().toString());
			params.addParameter("type", "0");
			params.addParameter("checkMoblie", "1");
			KHttpUtils.sendPost(config.GET_CODE_URL, params, new KRequestCallBack<StringResult>(){
				@Override
				public void onStart() {
					super.onStart();
					showDialog();
				}
				@Override
				public void onSuccess(StringResult result) {
					dismissDialog();
					if(result.isSuccess()){
						ToastUtil.showLongMessage("验证码已发送");
						// The button stays disabled until the countdown below re-enables it, which
						// blocks repeat requests.
						getCodeBtn.setEnabled(false);
						// A daemon timer fires at once and then every 1000 ms; the button is
						// changed through runOnUiThread because the ticks run on the timer's own
						// thread.
						timer = new Timer(true);
						timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										getCodeBtn.setText("(" + getCodeTime + ")");
										// The first tick shows "(60)" and the 61st shows "(0)".
										// That last tick re-enables the button, restores its text,
										// stops the timer and resets the counter to 60.
										if(getCodeTime == 0){
											getCodeBtn.setEnabled(true);
											getCodeBtn.setText("获取验证码");
											timer.cancel();
											getCodeTime = 60;
										}else{
											getCodeTime--;
										}
									}
								});
							}
						}, 0, 1000);
					}else{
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
	 * Checks run in a fixed order and only the first failure is shown: empty phone, length other
	 * than 11, empty password, password shorter than 6, empty code.
	 */
	private void requestRegTask(){
		if ("".equals(telEdit.getText().toString())) {
			ToastUtil.showLongMessage("请输入手机号");
		}else if(telEdit.getText().toString().length()!=11){
			ToastUtil.showLongMessage("手机号长度错误");
		}else if ("".equals(pwdEdit.getText().toString())) {
			ToastUtil.showLongMessage("请输入密码");
		}else if(pwdEdit.getText().toString().length()<6){
			ToastUtil.showLongMessage("密码长度需不小于6位");
		}else if("".equals(codeEdit.getText().toString())){
			ToastUtil.showLongMessage("请输入验证码");
		}else{
			KRequestParams params = new KRequestParams();
			params.addParameter("mobile", telEdit.getText().toString());
			params.addParameter("password", pwdEdit.getText().toString());
			params.addParameter("code", codeEdit.getText().toString());
			
			// Device maker/model, OS version, app version and IMEI are sent along with the form.
			params.addParameter("ClientModelNum", PhoneInfoUtil.getManufacturerName() + "-" + PhoneInfoUtil.getModelName());
    		params.addParameter("ClientSystem", PhoneInfoUtil.getSysVersionStr());
    		params.addParameter("AppVerSion", Utils.getAppVersionName(this));
    		params.addParameter("identification", PhoneInfoUtil.getIMEI(this));
			
			KHttpUtils.sendPost(config.REG_URL, params, new KRequestCallBack<LoginResult>(){
				@Override
				public void onStart() {
					super.onStart();
					showDialog();
				}
				@Override
				public void onSuccess(LoginResult result) {
					// On success the dialog stays open until the web-session write reports back.
					if(result.isSuccess()){
						KMember kMember = result.getData().getKMember();
						// The typed password is attached to the returned member before it is saved
						// together with the token.
						kMember.setPwd(pwdEdit.getText().toString());
						config.saveUserInfo(RegistAct.this, kMember, result.getToken());
						
						app.statistics = result.getData().getKStatistics();
				        
						JPushUtil.setJPushUserAlias(RegistAct.this, kMember.getMobileNumber());
						// The "login" event, RESULT_OK and finish happen only after the web
						// session is written; on failure the screen stays open and shows the
						// error.
						writeWebSeesion(result.getData().getKMember().getID(),new WriteWebSessionCallBack(){
							@Override
							public void writeSuccess() {
								dismissDialog();
								EventBus.getDefault().post(true, "login");
								setResult(RESULT_OK);
								finish();
							}
							@Override
							public void writeFail(String errorMsg) {
								dismissDialog();
								ToastUtil.showLongMessage("注册失败"+errorMsg);
							}
						});
					}else{
						dismissDialog();
						ToastUtil.showLongMessage("注册失败"+result.getMsg());
					}
				}
				@Override
				public void onFailure(String errorMsg) {
					dismissDialog();
					ToastUtil.showLongMessage("注册失败"+errorMsg);
				}
			});
		}
	}
	
	/**
	 * Fills the code field from incoming SMS while this screen is alive.
	 */
	class SmsReciver extends BroadcastReceiver {
	@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("接收到短信");
			Bundle bundle = intent.getExtras();            
			if (bundle != null) {
				Object[] pdusObj = (Object[]) bundle.get("pdus");
	            // Each PDU is decoded as its own message and checked on its own.
	            for (Object p : pdusObj) {
	            	SmsMessage sms = SmsMessage.createFromPdu((byte[]) p);
	            	String content = sms.getMessageBody(); //获取短信内容
	            	Date date = new Date(sms.getTimestampMillis());//获取接收时间
	            	// 时间格式化
	            	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	            	String receiveTime = simpleDateFormat.format(date);
	            	String sender = sms.getOriginatingAddress(); //获取短信发送者号码
	            	System.out.println("发送人："+sender+"接受时间："+receiveTime);
	            	// Only messages containing the fixed marker text are used, and the code taken
	            	// is the first run of digits in the body.
	            	if(content.contains("快点自驾")){
	            		String code = getNumbers(content);
	 	            	codeEdit.setText(code);
	            	}
	            }
			}
		}
	}
	
	/**
	 * Returns the first run of digits, or "" if there is none: "code 4821, valid 5 min" gives
	 * "4821".
	 */
	public String getNumbers(String content) {
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		if (matcher.find())
			return matcher.group(0);
		return "";
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// Applies the exit animation every time the screen closes, including after registration.
		overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a countdown that is still running so its ticks can't touch views after
		// destruction.
		if(timer!=null)
			timer.cancel();
		if(smsReciver!=null)
			unregisterReceiver(smsReciver); 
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
	public void onStateChange(int state) {
		super.onStateChange(state);
		if(RevealBackgroundView.STATE_FINISHED == state){
			// Each view starts off-screen or fully transparent and then animates into place: the
			// action bar at once, the form after 200 ms, and the button after 700 ms.
			actionBar.setTranslationY(-actionBar.getHeight());
			actionBar.setVisibility(View.VISIBLE);

			formView.setTranslationX(-formView.getWidth());
			formView.setAlpha(0f);
			formView.setVisibility(View.VISIBLE);

			regBtn.setAlpha(0f);
			regBtn.setVisibility(View.VISIBLE);

			DecelerateInterpolator sDecelerator = new DecelerateInterpolator();

			actionBar.animate().translationY(0).setDuration(500).setInterpolator(sDecelerator);

			formView.animate().translationX(0).alpha(1).setDuration(500).setStartDelay(200).setInterpolator(sDecelerator);

			// Only this chain calls start(); the other ViewPropertyAnimator chains start on their
			// own on the next frame.
			regBtn.animate().alpha(1).setDuration(700).setStartDelay(700).setInterpolator(sDecelerator).start();
		}else{
			// Content stays hidden while the reveal is still running.
			actionBar.setVisibility(View.INVISIBLE);
			formView.setVisibility(View.INVISIBLE);
			regBtn.setVisibility(View.INVISIBLE);
		}
	}
}
