/*
 * Parameters for a WeChat Pay unified order. The constructor fills in the merchant id from NdkKit,
 * a nonce from WxSignUtils and the device's IPv4 address, and callers then set the trade number
 * and amount. appid, body, notify_url and trade_type keep their initial values because they have
 * no setters.
 */
package com.pelnevex.kdzj4android.model;

import com.pelnevex.kdzj4android.jni.NdkKit;
import com.pelnevex.kdzj4android.util.WxSignUtils;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 微信支付统一下单的参数，金额和订单号由支付页填入，其余在构造时给出
 */
public class WxpayOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 微信开放平台的应用 id（与 WXPayEntryActivity 使用的同一个值） */
	private String appid = "YOUR_WX_APP_ID";
	private String mch_id;
	private String nonce_str;
	private String body = "快点自驾订单";
	/** 支付结果通知地址：KdzjConfig 中没有配置，留空 */
	private String notify_url = "";
	private String out_trade_no;
	private String spbill_create_ip;
	/** 金额，单位为分 */
	private int total_fee;
	private String trade_type = "APP";

	public WxpayOrder() {
		mch_id = NdkKit.getWX_MCH_ID();
		nonce_str = WxSignUtils.genNonceStr();
		// Looked up once, so the order carries the address of the network in use when the object
		// was built.
		spbill_create_ip = getLocalIpAddress();
	}

	/** 本机的 IPv4 地址，取不到时为 127.0.0.1 */
	private static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Skips loopback and IPv6 (16-byte) addresses and returns the first IPv4
					// address in interface order.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Used when no interface has such an address or the enumeration throws.
		return "127.0.0.1";
	}

	public String getAppid() {
		return appid;
	}

	public String getMch_id() {
		return mch_id;
	}

	public String getNonce_str() {
		return nonce_str;
	}

	public String getBody() {
		return body;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getSpbill_create_ip() {
		return spbill_create_ip;
	}

	public int getTotal_fee() {
		return total_fee;
	}

	/**
	 * In fen: an amount of 12.50 yuan is passed as 1250.
	 */
	public void setTotal_fee(int total_fee) {
		this.total_fee = total_fee;
	}

	public String getTrade_type() {
		return trade_type;
	}

}
