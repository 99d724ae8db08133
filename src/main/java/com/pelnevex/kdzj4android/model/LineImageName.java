package com.pelnevex.kdzj4android.model;

/**
 * 路线图片，Url 为相对路径，显示时加 BASE_IMG_URL 前缀
 */
public class LineImageName {

	private String Url;

	public String getUrl() {
		return Url;
	}

}
