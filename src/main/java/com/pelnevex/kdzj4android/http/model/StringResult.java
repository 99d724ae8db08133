/*
 * Response whose data is a single string, next to the common status fields.
 */
package com.pelnevex.kdzj4android.http.model;

/**
 * 返回一个字符串的结果（如上传后的图片路径）
 */
public class StringResult extends MainResult {
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
