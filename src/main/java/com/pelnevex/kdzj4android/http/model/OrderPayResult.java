/*
 * Response carrying one OrderPay in data, next to the common status fields.
 */
package com.pelnevex.kdzj4android.http.model;

import com.pelnevex.kdzj4android.model.OrderPay;

/**
 * 订单支付信息的结果
 */
public class OrderPayResult extends MainResult {
	private OrderPay data;

	public OrderPay getData() {
		return data;
	}

	public void setData(OrderPay data) {
		this.data = data;
	}

}
