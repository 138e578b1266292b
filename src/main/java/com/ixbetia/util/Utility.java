/*
 * Static helpers: lowercase hex encoding of bytes, a screen-size query string with the short side
 * first, a click-count request with toast feedback, and a check of whether the network may be used
 * under the wifi-only setting.
 */
package com.ixbetia.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixbetia.R;
import com.ixbetia.config.Define;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.ui.activity.BaseActivity;

import cz.msebera.android.httpclient.Header;

public class Utility {
	private static char[] sHexDigits = { '0', '1', '2', '3', '4', '5', '6',
		'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
/**
 * 
 * 方法描述：将字节数组转换为十六进制字符串
 */
public static String hexString(byte[] source) {
	// Null or empty input gives "".
	if (source != null && source.length > 0) {
		int size = source.length;
		char[] str = new char[size * 2];
		int index = 0;
		for (int i = 0; i < size; i++) {
			byte b = source[i];
			// b is sign-extended to int before >>>, and & 0xf keeps only the high nibble. Byte
			// 0xA5 (−91) gives 'a', then 'a5' after the low nibble.
			str[index++] = sHexDigits[b >>> 4 & 0xf];
			str[index++] = sHexDigits[b & 0xf];
		}
		return new String(str);
	}
	return "";
}

public static String getScreenParams(Activity activity){
	// 获取屏幕尺寸
	DisplayMetrics dm = new DisplayMetrics();
	activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	int screenWidth = 0;
	int screenHeight = 0;
	// Puts the smaller side first whatever the orientation, so a 1920x1080 landscape screen gives
	// "&screen=1080*1920".
	if (dm.heightPixels > dm.widthPixels) {
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	} else {
		screenWidth = dm.heightPixels;
		screenHeight = dm.widthPixels;
	}
	return "&screen="+ screenWidth + "*" + screenHeight;
}
public static void addClickNum(String mvId,final Context ctx) {
	// Both callbacks cast ctx to BaseActivity, so ctx must be one. The result is only shown as a
	// toast.
	ApiBuildMap map = new ApiBuildMap("Update_Click");
	map.put("typeid", "1");
	map.put("id", mvId);
	String url = ApiUtils.buildApi(map);
	StaticHttpClient.get(url, null, new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			((BaseActivity) ctx).showShortToast(R.string.mv_click_faild);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			((BaseActivity) ctx).showShortToast(R.string.mv_click_success);
		}
	});
}
public static boolean isNetworkAllowed (Context ctx){
	// Returns false only on a mobile connection while the "Network_Song" preference (default
	// false) is on. As a side effect, it stores the current state in
	// MusicApplication.CURRENT_NET_STATE.
	Boolean isOnlyWifi = SharePersistent.getInstance().getBoolean(
			MusicApplication.getInstance(), "Network_Song", false);
	NetWorkUtils netWorkUtils = new NetWorkUtils(ctx);
	MusicApplication.CURRENT_NET_STATE = netWorkUtils.getConnectState(ctx);
	if (MusicApplication.CURRENT_NET_STATE == Define.NetWorkState.MOBILE
			&& isOnlyWifi) {
		return false;
	}
	return true;
}
}
