/*
 * Holds a user's login name, password and token, set field by field or all at once from another
 * User.
 */
package com.ralvario.modle;

public class User {
	private String userName;
	private String passWord;
	/** * 登录Token */
	private String token;
	
	public User(){
		
	}
	
	public User(String name,String pass){
		this.userName = name;
		this.passWord = pass;
	}
	
	public User(String name,String pass,String _token){
		this.userName = name;
		this.passWord = pass;
		this.token = _token;
	}
	
	public User(User user){
		this.userName = user.userName;
		this.passWord = user.passWord;
		this.token = user.token;
	}
	
	/**
	 * Overwrites all three fields in place from another user, a null token included, so code
	 * holding this instance sees the new values. The copy constructor copies the same fields into
	 * a new instance.
	 */
	public void setUser(User user){
		this.userName = user.userName;
		this.passWord = user.passWord;
		this.token = user.token;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String name) {
		this.userName = name;
	}
	
	public String getPassWord() {
		return passWord;
	}
	
	public void setPassWord(String pass) {
		this.passWord = pass;
	}
	
	public String getToken() {
		return token;
	}
	public void setToken(String _token) {
		this.token = _token;
	}
}
