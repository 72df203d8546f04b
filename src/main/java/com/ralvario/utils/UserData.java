/*
 * Holds a user name, a password and a token as plain strings, each empty by default. The
 * two-argument constructor sets only the name and password, so the token stays empty until
 * setToken is called.
 */
package com.ralvario.utils;

public class UserData {
	private String userName = "";// 用户名
	private String passWord = "";
	private String token = "";

	public UserData() {
	}

	public UserData(String userName_, String passWord_) {
		userName = userName_;
		passWord = passWord_;
	}

	public void setUserName(String userName_) {
		userName = userName_;
	}

	public String getUserName() {
		return userName;
	}

	public void setPassWord(String passWord_) {
		passWord = passWord_;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setToken(String token_) {
		token = token_;
	}

	public String getToken() {
		return token;
	}
}
