/*
 * Builds a LoginInfo from one JSON object by copying eight capitalised keys as strings when
 * present. Errors are reported through InfoUtil instead of being printed.
 */
package com.ixbetia.api;

import com.ixbetia.model.LoginInfo;
import com.ixbetia.util.InfoUtil;

import org.json.JSONObject;

public class LoginInfoBejson extends AbstractBeJson<LoginInfo> {

	public static final String TAG = "LoginBejson"; 
	/**
	 * JSONObject matches keys case-sensitively, so loginstate or msg would not be found.
	 */
	private static final String KEY_LOGINSTATE = "LoginState";
	private static final String KEY_MSG = "MSG";
	private static final String KEY_TYPENAME = "TypeName";
	private static final String KEY_USERTYPE = "UserType";
	private static final String KEY_MAXDOWN = "MaxDown";
	private static final String KEY_DOWNED = "Downed";
	private static final String KEY_PAY = "Pay";
	private static final String KEY_USERID = "UserId";

	public LoginInfoBejson() {
		super();
	}

	@Override
	public LoginInfo bejson(JSONObject data) {
		LoginInfo loginInfo = new LoginInfo();
		// Every value, including MaxDown and Downed, is kept as the string that getString returns.
		try {
			if(data.has(KEY_LOGINSTATE)){
				loginInfo.setLoginState(data.getString(KEY_LOGINSTATE));
			}
			if(data.has(KEY_MSG)){
				loginInfo.setMsg(data.getString(KEY_MSG));
			}
			if(data.has(KEY_TYPENAME)){
				loginInfo.setTypeName(data.getString(KEY_TYPENAME));
			}
			if(data.has(KEY_USERTYPE)){
				loginInfo.setUserType(data.getString(KEY_USERTYPE));
			}
			if(data.has(KEY_MAXDOWN)){
				loginInfo.setMaxDown(data.getString(KEY_MAXDOWN));
			}
			if(data.has(KEY_DOWNED)){
				loginInfo.setDowned(data.getString(KEY_DOWNED));
			}
			if(data.has(KEY_PAY)){
				loginInfo.setPay(data.getString(KEY_PAY));
			}
			if(data.has(KEY_USERID)){
				loginInfo.setUserId(data.getString(KEY_USERID));
			}
		} catch (Exception e) {
			InfoUtil.setException(TAG, "bejson()", e.getMessage());
		}
		return loginInfo;
	}

}
