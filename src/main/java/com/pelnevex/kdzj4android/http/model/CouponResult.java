/*
 * Carries a list of Coupon objects as data alongside MainResult's members; the list stays null
 * until setData runs.
 */
package com.pelnevex.kdzj4android.http.model;

import com.pelnevex.kdzj4android.model.Coupon;

import java.util.ArrayList;

public class CouponResult extends MainResult {
	private ArrayList<Coupon> data;

	public ArrayList<Coupon> getData() {
		return data;
	}

	public void setData(ArrayList<Coupon> data) {
		this.data = data;
	}
	
}
