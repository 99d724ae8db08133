/*
 * Reports the outcome of a session write through either a success method or a failure method that
 * carries an error string.
 */
package com.pelnevex.kdzj4android.interfaces;

public interface WriteWebSessionCallBack {
	/**
	 * 成功的回调函数
	 * 
	 */
	public void writeSuccess();

	/**
	 * 请求失败回调函数
	 * 
	 * @param error
	 */
	public void writeFail(String error);
}
