/*
 * Carries a list of SoryType entries as data alongside MainResult's members; the list is null
 * until setData runs.
 */
package com.pelnevex.kdzj4android.http.model;

import com.pelnevex.kdzj4android.model.SoryType;

import java.util.ArrayList;

public class SoryTypeResult extends MainResult {
	private ArrayList<SoryType> data;

	public ArrayList<SoryType> getData() {
		return data;
	}

	public void setData(ArrayList<SoryType> data) {
		this.data = data;
	}
	
}
