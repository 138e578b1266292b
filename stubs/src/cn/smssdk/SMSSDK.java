/*
 * Stand-in for the SMSSDK SMS verification SDK, which can't be had here. Only what the app calls:
 * registering an EventHandler and the two event codes its handlers compare against. No SMS
 * service stands behind it, so no event is ever delivered; the app checks codes through its own
 * server (sendSms).
 */
package cn.smssdk;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {

	/** 获取验证码 (RetrievePasswordActivity compares against the literal 2) */
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	/** 提交验证码 (RetrievePasswordActivity compares against the literal 3) */
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();

	private SMSSDK() {
	}

	/** 注册短信回调 */
	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.add(handler);
		}
	}
}
