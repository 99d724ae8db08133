/*
 * Carries a KStatistics block of member counts as data on top of MainResult.
 */
package com.pelnevex.kdzj4android.http.model;

import com.pelnevex.kdzj4android.model.KStatistics;

public class StatisticsResult extends MainResult {
	private KStatistics data;

	public KStatistics getData() {
		return data;
	}

	public void setData(KStatistics data) {
		this.data = data;
	}
	
}
