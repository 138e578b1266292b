/*
 * Stand-in for WeChat pay, which can't be had here. It takes the order and always answers unpaid:
 * no money moves, and nothing paid for through it is unlocked.
 */
package com.tencent.mm.sdk.pay;

public class WXPay {

	/**
	 * Asks WeChat to pay totalFee for productId on behalf of userId. Always false (unpaid).
	 */
	public static boolean pay(String userId, String productId, String totalFee) {
		return false;
	}
}
