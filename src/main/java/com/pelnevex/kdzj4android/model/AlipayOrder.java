/*
 * Order for the Alipay mobile payment. The caller sets the trade number, body and amount, and
 * toString joins them with the partner and seller values from NdkKit and the notify address from
 * KdzjConfig into one key="value" string.
 */
package com.pelnevex.kdzj4android.model;

import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.jni.NdkKit;

import java.io.Serializable;
import java.util.Locale;

/**
 * 支付宝订单，toString() 为待签名的订单信息串
 */
public class AlipayOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 商户网站唯一订单号（支付流水号）
	 */
	private String out_trade_no;
	/**
	 * 商品详情，也用作商品名称
	 */
	private String body;
	/**
	 * 商品金额（元）
	 */
	private double total_fee;

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setTotal_fee(double total_fee) {
		this.total_fee = total_fee;
	}

	/**
	 * 订单信息串：key="value" 用 & 连接
	 */
	@Override
	public String toString() {
		// A null body is sent as an empty text, and the same text fills both the subject and body
		// keys.
		String subject = body == null ? "" : body;
		StringBuilder sb = new StringBuilder();
		// 签约合作者身份ID
		sb.append("partner=\"").append(NdkKit.getAlipay_Partner()).append("\"");
		// 签约卖家支付宝账号
		sb.append("&seller_id=\"").append(NdkKit.getAlipay_Seller_ID()).append("\"");
		sb.append("&out_trade_no=\"").append(out_trade_no).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(subject).append("\"");
		// Two decimals under Locale.US, so the decimal mark is a dot in any device locale: 12.5
		// becomes "12.50".
		sb.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", total_fee)).append("\"");
		// 服务器异步通知页面路径
		sb.append("&notify_url=\"").append(KdzjConfig.getInstance().M_ALIPAY_CALLBACK_URL).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		// 未付款交易的超时时间
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

}
