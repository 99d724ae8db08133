/*
 * Response whose data is a single int, which stays 0 when not set.
 */
package com.pelnevex.kdzj4android.http.model;

/**
 * 返回一个整数的结果（如设备是否已注册，0 为未注册）
 */
public class IntDataResult extends MainResult {
	private int data;

	public int getData() {
		return data;
	}

	public void setData(int data) {
		this.data = data;
	}

}
