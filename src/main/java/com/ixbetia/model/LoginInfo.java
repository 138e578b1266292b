package com.ixbetia.model;

import java.io.Serializable;

public class LoginInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String loginState;
	private String userId;

	public void setLoginState(String loginState) {
		this.loginState = loginState;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
