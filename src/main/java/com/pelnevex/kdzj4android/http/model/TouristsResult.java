/*
 * Carries a list of Tourists as data; SimpleTouristsResult is the single-object counterpart, and
 * this list stays null until set.
 */
package com.pelnevex.kdzj4android.http.model;

import com.pelnevex.kdzj4android.model.Tourists;

import java.util.ArrayList;

public class TouristsResult extends MainResult {
	private ArrayList<Tourists> data;

	public ArrayList<Tourists> getData() {
		return data;
	}

	public void setData(ArrayList<Tourists> data) {
		this.data = data;
	}
	
	
}
