/*
 * Carries one Tourists object as data, while TouristsResult carries a list of them.
 */
package com.pelnevex.kdzj4android.http.model;

import com.pelnevex.kdzj4android.model.Tourists;

public class SimpleTouristsResult extends MainResult {
	private Tourists data;

	public Tourists getData() {
		return data;
	}

	public void setData(Tourists data) {
		this.data = data;
	}
	
}
