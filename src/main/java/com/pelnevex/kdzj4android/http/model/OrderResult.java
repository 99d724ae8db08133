/*
 * Response for an order list: the common status fields plus a list of Order items in data.
 */
package com.pelnevex.kdzj4android.http.model;

import com.pelnevex.kdzj4android.model.Order;

import java.util.ArrayList;

/**
 * 订单列表的结果
 */
public class OrderResult extends MainResult {
	private ArrayList<Order> data;

	public ArrayList<Order> getData() {
		return data;
	}

	public void setData(ArrayList<Order> data) {
		this.data = data;
	}

}
