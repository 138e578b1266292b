/*
 * Holds the fields of a login reply as eight strings and does no checking of its own. Every field
 * has a setter a parser can fill, and userId is the one field with a getter, so it is the only
 * value other code can read back through this class.
 */
package com.ixbetia.model;

import java.io.Serializable;

public class LoginInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String loginState;
	private String userId;
	private String msg;
	private String typeName;
	private String userType;
	private String maxDown;
	private String downed;
	private String pay;

	public void setLoginState(String loginState) {
		this.loginState = loginState;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setMaxDown(String maxDown) {
		this.maxDown = maxDown;
	}

	public void setDowned(String downed) {
		this.downed = downed;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

}
