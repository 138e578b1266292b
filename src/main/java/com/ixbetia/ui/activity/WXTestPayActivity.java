package com.ixbetia.ui.activity;

import android.os.Bundle;

import com.tencent.mm.sdk.pay.WXPay;
import com.ixbetia.R;
import com.ixbetia.config.Define;

/**
 * 微信支付视频（DialogActivity "please_pay"）。WeChat pay can't be had here: its stand-in always
 * answers unpaid, so this says so and the video stays locked (the pay state is the server's).
 */
public class WXTestPayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String videoId = getIntent().getStringExtra(Define.LIVE_ID);
		String userId = getIntent().getStringExtra(Define.LIVE_USERID);
		if (!WXPay.pay(userId, videoId, Define.PAY_PRICE)) {
			showLongToast(R.string.wx_pay_unavailable);
		}
		finish();
	}
}
