/*
 * Response whose data is a single string, next to the common status fields.
 */
package com.pelnevex.kdzj4android.http.model;

/**
 * 支付相关请求的结果，data 为字符串（如交易号加密值）
 */
public class RequestPayResult extends MainResult {
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
