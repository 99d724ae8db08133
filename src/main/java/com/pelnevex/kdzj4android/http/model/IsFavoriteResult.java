/*
 * Response whose data is a string-to-string map, next to the common status fields.
 */
package com.pelnevex.kdzj4android.http.model;

import java.util.HashMap;

/**
 * 是否收藏的结果，data 中 FavoriteId 为收藏编号
 */
public class IsFavoriteResult extends MainResult {
	private HashMap<String, String> data;

	public HashMap<String, String> getData() {
		return data;
	}

	public void setData(HashMap<String, String> data) {
		this.data = data;
	}

}
