/*
 * Status fields shared by every response class here, readable only through getters. toString
 * prints the class name, success flag, code and message but leaves out the token.
 */
package com.pelnevex.kdzj4android.http.model;

/**
 * 接口返回结果的公共部分：是否成功、状态码、提示信息、令牌
 */
public class MainResult {
	private boolean Success;
	private int Code;
	private String Msg;
	private String Token;

	public boolean isSuccess() {
		return Success;
	}

	public int getCode() {
		return Code;
	}

	public String getMsg() {
		return Msg;
	}

	public String getToken() {
		return Token;
	}

	/** 打印日志用 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + "{Success=" + Success + ", Code=" + Code + ", Msg=" + Msg + "}";
	}

}
