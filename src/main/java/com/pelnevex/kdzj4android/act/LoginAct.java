/*
 * Presents a phone-and-password login screen, checks the input locally, then posts the credentials
 * with device details to the login endpoint. On a successful reply the member is saved with the
 * token, the statistics are stored on the app object, a push alias is set to the phone number, and
 * a web session is written. Only after that write succeeds does the screen broadcast a "login"
 * event, return RESULT_OK and close. Server errors, transport failures and a failed session write
 * each dismiss the progress dialog and show a toast instead. A successful registration started
 * from here also closes this screen with RESULT_OK.
 */
package com.pelnevex.kdzj4android.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.KRequestParams;
import com.pelnevex.kdzj4android.http.model.LoginResult;
import com.pelnevex.kdzj4android.interfaces.WriteWebSessionCallBack;
import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.util.JPushUtil;
import com.pelnevex.kdzj4android.util.PhoneInfoUtil;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.util.Utils;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.simple.eventbus.EventBus;

/**
 * 登录界面
 * @see BaseAct
 */
public class LoginAct extends BaseAct {
	private TextView titleView;
	private ImageButton backBtn;
	private Button rightBtn;
	
	private EditText telEdit;
	private EditText pwdEdit;
	private Button loginBtn;
	private Button regBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		initStatusView();
		initView();
		
		EventBus.getDefault().register(this);
		
		// Lets the user dismiss the screen by swiping from the bottom edge, which matches the
		// downward exit animation set in finish.
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_BOTTOM);
	}
	
	private void initView(){
		telEdit  = (EditText) findViewById(R.id.tel_edit);
		pwdEdit  = (EditText) findViewById(R.id.pwd_edit);
		
		pwdEdit.setLongClickable(false);//长按不弹出粘贴框   
		pwdEdit.setTextIsSelectable(false);//长按不选中内容
		//edittext去掉键盘空格
		pwdEdit.addTextChangedListener(new TextWatcher() {
			   @Override      
			   public void beforeTextChanged(CharSequence s, int start, int count, int after) {          
			   }              
			   @Override      
			   public void onTextChanged(CharSequence s, int start, int before, int count) {                
			   }              
			   @Override      
			   public void afterTextChanged(Editable s) {          
				   // When the text ends with a space, the range from the last character to the
				   // cursor is deleted, so a space typed at the end of the password is removed at
				   // once; spaces elsewhere in the text are not checked.
				   int length = s.toString().length();                 
				   //删除空格               
				   if (s.toString().endsWith(" ")) {                      
					   int selectionEnd = pwdEdit.getSelectionEnd();                      
					   s.delete(length - 1, selectionEnd);         
				   }         
			   }

		});

		
		titleView = (TextView)findViewById(R.id.action_bar_title);
		titleView.setText("会员登录");
		
		backBtn = (ImageButton)findViewById(R.id.action_bar_left_imgbtn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rightBtn = (Button)findViewById(R.id.action_bar_right_imgbtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("忘记密码");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActFromLocation(LoginAct.this,ForgetPwdAct.class);
			}
		});
		
		loginBtn = (Button)findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure: empty fields, then a
				// phone length of exactly 11, then a password of at least 6 characters. For
				// example, "1380013800" (10 digits) with any non-empty password shows the phone
				// length toast and sends nothing.
				if ("".equals(telEdit.getText().toString()) || "".equals(pwdEdit.getText().toString())) {
					ToastUtil.showLongMessage(LoginAct.this, "手机号和密码不能为空");
				}else if (telEdit.getText().toString().length() != 11) {
					ToastUtil.showLongMessage("手机号长度错误");
				}else if (pwdEdit.getText().toString().length() < 6) {
					ToastUtil.showLongMessage("密码长度需不小于6位");
				}else {
					// Reached only when all three checks pass; the analytics event is logged as
					// soon as the request is sent, whatever its outcome.
					loginRequest();
					UMengStatisticsUtil.onEvent(LoginAct.this, LoginAct.this.getResources().getString(R.string.kdzj_login));
				}
			}
		});
		
		regBtn = (Button)findViewById(R.id.reg_btn);
		regBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActFromLocationForResult(LoginAct.this, RegistAct.class, RegistAct.REQUEST_CODE_REGIST);
			}
		});
	
		
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * 登录请求
	 */
	private void loginRequest(){
		KRequestParams params = new KRequestParams();
		params.addParameter("mobile", telEdit.getText().toString());
		params.addParameter("password", pwdEdit.getText().toString());
		// Device details are sent along with the credentials: manufacturer and model joined by a
		// hyphen, the system version, the app version name and the IMEI.
		params.addParameter("ClientModelNum", PhoneInfoUtil.getManufacturerName() + "-" + PhoneInfoUtil.getModelName());
		params.addParameter("ClientSystem", PhoneInfoUtil.getSysVersionStr());
		params.addParameter("AppVerSion", Utils.getAppVersionName(this));
		params.addParameter("identification", PhoneInfoUtil.getIMEI(this));
		
		KHttpUtils.sendPost(config.LOGIN_URL, params, new KRequestCallBack<LoginResult>() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog stays up until one of the outcome branches below dismisses it.
				showDialog();
			}
			
			@Override
			public void onSuccess(LoginResult result) {
				if (result.isSuccess()) {
					KMember member = result.getData().getKMember();
					// The typed password is attached to the member before the member is saved
					// together with the token.
					member.setPwd(pwdEdit.getText().toString());
					config.saveUserInfo(LoginAct.this, member, result.getToken());
					app.statistics = result.getData().getKStatistics();
					
					// Push notifications are tied to the member's phone number as the alias, while
					// the session write below uses the member ID from the same reply.
					JPushUtil.setJPushUserAlias(LoginAct.this, member.getMobileNumber());

					//写cookie
					writeWebSeesion(result.getData().getKMember().getID(), new WriteWebSessionCallBack() {

						@Override
						public void writeSuccess() {
							// The caller and the "login" subscribers hear of success only once the
							// web session is written, so anything relying on that session finds it
							// already in place.
							dismissDialog();
							EventBus.getDefault().post(true, "login");
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void writeFail(String errorMsg) {
							dismissDialog();
							ToastUtil.showLongMessage("登陆失败:"+errorMsg);
						}
					});
				}else{
					dismissDialog();
					ToastUtil.showLongMessage("登陆失败:"+result.getMsg());
				}
			}
			
			@Override
			public void onFailure(String errorMsg) {
				dismissDialog();
				ToastUtil.showLongMessage("登陆失败:"+errorMsg);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A completed registration counts as being logged in, so this screen passes RESULT_OK on
		// and closes as well.
		if (resultCode == RESULT_OK && requestCode == RegistAct.REQUEST_CODE_REGIST) {
			setResult(RESULT_OK);
			finish();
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
		// Every close, whether from the back key, the action bar button or a completed login, uses
		// this fade-and-slide transition.
		overridePendingTransition(android.R.anim.fade_in, R.anim.out_downtoup);
	}
	
}
