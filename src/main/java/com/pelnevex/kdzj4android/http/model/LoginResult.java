/*
 * Carries a LoginUserResult as data on top of MainResult's members.
 */
package com.pelnevex.kdzj4android.http.model;

public class LoginResult extends MainResult {
	private LoginUserResult data;

	public LoginUserResult getData() {
		return data;
	}

	public void setData(LoginUserResult data) {
		this.data = data;
	}

}
