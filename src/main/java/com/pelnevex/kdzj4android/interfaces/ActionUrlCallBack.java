/*
 * Callback interface with one method that hands a single string value to the implementer.
 */
package com.pelnevex.kdzj4android.interfaces;

public interface ActionUrlCallBack {
	/**
	 * 返回value的值
	 * @param value
	 */
	public void onReceivedActionUrl(String value);
}
