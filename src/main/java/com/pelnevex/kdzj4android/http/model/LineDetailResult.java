/*
 * Carries a single Line as data alongside MainResult's members; it stays null until set.
 */
package com.pelnevex.kdzj4android.http.model;

import com.pelnevex.kdzj4android.model.Line;

public class LineDetailResult extends MainResult {
	private Line data;

	public Line getData() {
		return data;
	}

	public void setData(Line data) {
		this.data = data;
	}
	
}
