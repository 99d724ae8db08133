/*
 * Response for the favourites list: the common status fields plus a list of Collection items in
 * data.
 */
package com.pelnevex.kdzj4android.http.model;

import com.pelnevex.kdzj4android.model.Collection;

import java.util.ArrayList;

/**
 * 收藏路线列表的结果
 */
public class CollectionResult extends MainResult {
	private ArrayList<Collection> data;

	public ArrayList<Collection> getData() {
		return data;
	}

	public void setData(ArrayList<Collection> data) {
		this.data = data;
	}

}
