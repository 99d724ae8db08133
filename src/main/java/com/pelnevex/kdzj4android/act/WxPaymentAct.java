/*
 * Shows a WeChat Pay checkout screen for a WxpayOrder passed in the launching Intent under
 * WXPAY_ORDER_EXTRA_NAME. The order is read in initView, and onCreate then calls getPrePayId. That
 * method signs the order fields, posts them as XML to the unified-order endpoint, and reads
 * prepay_id from the XML reply. On success, startPay builds and signs a PayReq from the same order
 * plus the prepay id and hands it to the WeChat app through msgApi. The fields wxpayOrder,
 * prePayId and payReq carry state between these steps, so they must run in this order.
 */
package com.pelnevex.kdzj4android.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.model.WxpayOrder;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.WxSignUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微信快捷支付
 * 
 */

public class WxPaymentAct extends BaseAct {

	public static final String WXPAY_ORDER_EXTRA_NAME = "WXPAY_ORDER_EXTRA_NAME";

	/**
	 * Read once when the class loads; the system property, if set, replaces the public
	 * unified-order endpoint.
	 */
	private static final String getPrePayIdUrl = System.getProperty("kdzj.wx_unifiedorder_url", "https://api.mch.weixin.qq.com/pay/unifiedorder");

	private WxpayOrder wxpayOrder;
	private String prePayId;

	/**
	 * Created with this activity as context; startPay registers the order's app id on it before
	 * each send.
	 */
	private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private PayReq payReq;

	private ImageButton backBtn;

	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_simple_webview);

		initView();
		initStatusView();

		// initView calls finish() when the extra is missing, but finish() does not stop onCreate,
		// so this return keeps getPrePayId from dereferencing a null order.
		if (wxpayOrder == null) {
			return;
		}
		
		getPrePayId();
	}

	private void initView() {
		findViewById(R.id.loading_view).setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText("正在支付");
		backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		wxpayOrder = (WxpayOrder) getIntent().getSerializableExtra(
				WXPAY_ORDER_EXTRA_NAME);
		payReq = new PayReq();

		if (wxpayOrder == null) {
			ToastUtil.showShortMessage("付款失败:付款参数错误");
			finish();
		}

	}

	@SuppressWarnings("deprecation")
	private void getPrePayId() {
		// The signature is computed over exactly these fields, so any field added to the request
		// must be added before getSign is called.
		List<NameValuePair> packageParams = new LinkedList<NameValuePair>();

		packageParams.add(new BasicNameValuePair("appid", wxpayOrder.getAppid()));
		packageParams.add(new BasicNameValuePair("body", wxpayOrder.getBody()));
		packageParams.add(new BasicNameValuePair("input_charset", "UTF-8"));
		packageParams.add(new BasicNameValuePair("mch_id", wxpayOrder
				.getMch_id()));
		packageParams.add(new BasicNameValuePair("nonce_str", wxpayOrder
				.getNonce_str()));
		packageParams.add(new BasicNameValuePair("notify_url", wxpayOrder
				.getNotify_url()));
		packageParams.add(new BasicNameValuePair("out_trade_no", wxpayOrder
				.getOut_trade_no()));
		packageParams.add(new BasicNameValuePair("spbill_create_ip", wxpayOrder
				.getSpbill_create_ip()));
		packageParams.add(new BasicNameValuePair("total_fee", String
				.valueOf(wxpayOrder.getTotal_fee())));
		packageParams.add(new BasicNameValuePair("trade_type", wxpayOrder
				.getTrade_type()));

		String sign = WxSignUtils.getSign(packageParams);

		// The signature is appended only after signing, so the signature itself is not part of its
		// own input.
		packageParams.add(new BasicNameValuePair("sign", sign));

		String xmlstring = null;
		try {
			xmlstring = WxSignUtils.toXml(packageParams).toString();
			// The XML is re-read byte for byte as ISO-8859-1 because Apache's StringEntity(String)
			// encodes with ISO-8859-1. The entity therefore sends the platform-default bytes
			// unchanged. For example, a Chinese character in body becomes three Latin-1 chars on a
			// UTF-8 device and is written back as the same three bytes.
			xmlstring = new String(xmlstring.getBytes(), "ISO8859-1");
		} catch (Exception e1) {
			ToastUtil.showLongMessage("获取订单信息失败！");
			finish();
			return;
		}

		// Timeout of 10000 ms.
		HttpUtils httpUtils = new HttpUtils(10000);// 设置超时时间单位是毫秒
		HttpRequest request = new HttpRequest(HttpRequest.HttpMethod.POST,
				getPrePayIdUrl);
		try {
			request.setEntity(new StringEntity(xmlstring));
			httpUtils.send(request, null, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					showDialog("正在获取订单信息...");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dismissDialog();

					Map<String, String> map = WxSignUtils
							.decodeXml(responseInfo.result.toString());
					// A reply with no parseable map or an empty prepay_id, such as an error reply,
					// ends the activity instead of starting payment.
					if (map == null
							|| TextUtils.isEmpty(map.get("prepay_id"))) {
						ToastUtil.showLongMessage("获取订单信息失败！");
						finish();
					} else {
						prePayId = map.get("prepay_id");
						startPay();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Unlike the empty-reply case, a network failure leaves the activity open, and
					// the user leaves through the back button.
					dismissDialog();
					ToastUtil.showLongMessage("获取订单信息失败！");
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			ToastUtil.showLongMessage("获取订单信息失败！");
		}

	}

	private void startPay() {
		payReq.appId = wxpayOrder.getAppid();
		payReq.partnerId = wxpayOrder.getMch_id();
		payReq.prepayId = prePayId;
		// Fixed package value; it is also one of the signed fields below.
		payReq.packageValue = "Sign=WXPay";
		// A fresh nonce and timestamp are generated for the client request, separate from the
		// order's nonce_str used for the prepay call.
		payReq.nonceStr = WxSignUtils.genNonceStr();
		payReq.timeStamp = String.valueOf(WxSignUtils.getTimeStamp());

		// The signed keys are the lowercase names (noncestr, partnerid, prepayid) rather than the
		// PayReq field names.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", payReq.appId));
		signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
		signParams.add(new BasicNameValuePair("package", payReq.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));

		payReq.sign = WxSignUtils.getSign(signParams);

		msgApi.registerApp(wxpayOrder.getAppid());
		// When sendReq returns false, only a toast is shown and the activity stays open.
		if (!msgApi.sendReq(payReq))
			ToastUtil.showLongMessage("调用支付失败");
	}

}
