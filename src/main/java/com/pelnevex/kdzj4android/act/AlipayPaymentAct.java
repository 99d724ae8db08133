/*
 * Runs a payment for an AlipayOrder passed in ALIPAY_ORDER_EXTRA_NAME and reports the outcome to
 * the caller as the boolean extra ALIPAY_IS_SUCS_EXTRA_NAME. onCreate calls pay(), which signs the
 * order string, builds payInfo and runs the blocking PayTask.pay on a new thread. The raw result
 * string returns to mHandler on the main thread as an SDK_PAY_FLAG message. The handler shows a
 * toast and logs a statistics event for each status, then goFinish sets RESULT_OK with the intent,
 * so the caller must read the extra rather than the result code to learn whether payment
 * succeeded. The back button takes the same path with false.
 */
package com.pelnevex.kdzj4android.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.jni.NdkKit;
import com.pelnevex.kdzj4android.model.AlipayOrder;
import com.pelnevex.kdzj4android.model.PayResult;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.SignUtils;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Description:支付宝支付的页面
 */
public class AlipayPaymentAct extends BaseAct {

	/**
	 * This is the message `what` that tags the pay result posted from the worker thread. It is the
	 * only case the handler acts on.
	 */
	private final static int SDK_PAY_FLAG = 1;

	public static final String ALIPAY_ORDER_EXTRA_NAME = "ALIPAY_ORDER_EXTRA_NAME";

	public static final String ALIPAY_IS_SUCS_EXTRA_NAME = "ALIPAY_IS_SUCS_EXTRA_NAME";

	private ImageButton backBtn;
	private TextView titleView;

	private AlipayOrder payOrder;

	/**
	 * 商户私钥
	 */
	public static final String RSA_PRIVATE = NdkKit.getAlipay_RSA_Private();

	/**
	 * A Handler built with no Looper argument binds to the thread that creates the activity, which
	 * is the main thread. That lets handleMessage show toasts and finish the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					Intent intent = new Intent();
					payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功
					LogUtil.d("支付结果：" + payResult.toString());
					// Only "9000" reports true. Every other status, including the pending "8000",
					// ends with false.
					if (TextUtils.equals(resultStatus, "9000")) {
						ToastUtil.showLongMessage("支付成功");
						intent.putExtra(ALIPAY_IS_SUCS_EXTRA_NAME, true);

						UMengStatisticsUtil.onEvent(AlipayPaymentAct.this,
								getString(R.string.kdzj_alipay_success));

                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showLongMessage("支付结果确认中");

							UMengStatisticsUtil.onEvent(AlipayPaymentAct.this,
									getString(R.string.kdzj_alipay_8000));

						} else if (TextUtils.equals(resultStatus, "6001")) {
							ToastUtil.showLongMessage("支付已取消");
							UMengStatisticsUtil
									.onEvent(AlipayPaymentAct.this, getString(R.string.kdzj_alipay_cancel));
                        } else if (TextUtils.equals(resultStatus, "6002")) {
							ToastUtil.showLongMessage("网络连接错误，请稍后重试");

							UMengStatisticsUtil.onEvent(AlipayPaymentAct.this,
									getString(R.string.kdzj_alipay_network_error));

						} else {
							// 其他值判断为支付失败
							ToastUtil.showLongMessage("支付失败");

							UMengStatisticsUtil.onEvent(AlipayPaymentAct.this,
									getString(R.string.kdzj_alipay_payfail));
						}
						intent.putExtra(ALIPAY_IS_SUCS_EXTRA_NAME, false);
					}

					// Every result status, whatever it is, ends the activity through goFinish.
					goFinish(intent);
					break;
				}
				default:
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_simple_webview);

		// The pay event is logged before the extra is checked, so an attempt with a missing order
		// is still counted.
		UMengStatisticsUtil.onEvent(this, getString(R.string.kdzj_alipay_pay));

		payOrder = (AlipayOrder) getIntent().getSerializableExtra(
				ALIPAY_ORDER_EXTRA_NAME);

		// A null order finishes without setResult, so the caller gets the default RESULT_CANCELED
		// and no extra.
		if (payOrder == null) {
			ToastUtil.showShortMessage("付款失败:付款参数错误");
			finish();
		} else {
			initStatusView();
			initView();
			pay();
		}
	}
	private void initView(){
		titleView=(TextView) findViewById(R.id.action_bar_title);
		titleView.setText("正在支付");

		backBtn=(ImageButton) findViewById(R.id.action_bar_left_imgbtn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving with the back button logs the same cancel event as status "6001" and
				// returns false.
				UMengStatisticsUtil.onEvent(AlipayPaymentAct.this, getString(R.string.kdzj_alipay_cancel));
				Intent intent = new Intent();
				intent.putExtra(ALIPAY_IS_SUCS_EXTRA_NAME, false);
				goFinish(intent);
			}
		});
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 */
	public void pay() {
		// 订单
		String orderInfo = payOrder.toString();

		// 对订单做RSA签名
		String sign = sign(orderInfo);
		// If encoding throws, the unencoded signature is used further down.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// payInfo has the form orderInfo&sign="<encoded signature>"&sign_type="RSA". PayTask.pay
		// blocks until the payment finishes, so it runs off the main thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(AlipayPaymentAct.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				// The raw result string travels in msg.obj, and the handler parses it with
				// PayResult.
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// Signs with SignUtils using the shared RSA_PRIVATE key. The returned string is
		// URL-encoded afterwards in pay().
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// The text is appended to payInfo exactly as written, quotes included.
		return "sign_type=\"RSA\"";
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengStatisticsUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengStatisticsUtil.onPause(this);
	}

	@Override
	public void finish() {
		// Unlike the other pages, closing here plays no custom transition.
		super.finish();
	}

	private void goFinish(Intent intent) {
		// RESULT_OK is set on every path through here, including failures and cancels. Success is
		// carried only by the boolean extra.
		setResult(RESULT_OK, intent);
		finish();
	}
}
