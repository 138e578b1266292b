package com.ixbetia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.TextHttpResponseHandler;
import com.ixbetia.adapter.AdAdapter;
import com.ixbetia.adapter.AdVideoAdapter;
import com.ixbetia.api.BeJsonBuilder;
import com.ixbetia.config.Define;
import com.ixbetia.config.UrlConfig;
import com.ixbetia.model.Ad;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.VideoList;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Network state, and the ad banners loaded from the ad endpoint.
 */
public class NetWorkUtils {

	private static final String TAG = "NetWorkUtils";

	/** Picture ads (Ad items). */
	private static final String METHOD_AD = "Mo_SelectAd";
	/** Video ads (VideoList items). */
	private static final String METHOD_MV_AD = "Mo_SelectMvAd";

	private Context mContext;

	public NetWorkUtils(Context context) {
		mContext = context;
	}

	/**
	 * The transport of the active connection: WIFI, MOBILE for any other connected network, NONE
	 * when nothing is connected.
	 */
	public Define.NetWorkState getConnectState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return Define.NetWorkState.NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return Define.NetWorkState.WIFI;
		}
		return Define.NetWorkState.MOBILE;
	}

	/**
	 * URL of the picture ads of the given type.
	 */
	public static String getAdurl(String type) {
		ApiBuildMap map = new ApiBuildMap(METHOD_AD);
		map.put("type", type);
		return ApiUtils.buildApi(map, UrlConfig.AD_PATH);
	}

	/**
	 * Loads the picture ads from url into the adapter. The list arrives under "body" of a reply
	 * whose state is "1".
	 */
	public static void getAdData(String url, final AdAdapter adapter) {
		StaticHttpClient.get(url, null, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject response = EncryptionUtil.parseResponse(responseString);
					if (response != null && Define.RESULT_SUCCESS.equals(
							response.getString(Define.RESULT_STATE))) {
						List<Ad> ads = BeJsonBuilder.builder(Ad.class)
								.bejsonArray(ApiUtils.getBody(response));
						adapter.setAdList(ads);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					InfoUtil.setException(TAG, "getAdData()", e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				InfoUtil.setException(TAG, "getAdData()", String.valueOf(throwable));
			}
		});
	}

	/**
	 * URL of the video ads of the given type.
	 */
	public static String getAdVideourl(String type) {
		ApiBuildMap map = new ApiBuildMap(METHOD_MV_AD);
		map.put("type", type);
		return ApiUtils.buildApi(map, UrlConfig.AD_PATH);
	}

	/**
	 * Loads the video ads from url into the adapter. The list arrives under "body" of a reply
	 * whose state is "1".
	 */
	public static void getAdVideoData(String url, final AdVideoAdapter adapter) {
		StaticHttpClient.get(url, null, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject response = EncryptionUtil.parseResponse(responseString);
					if (response != null && Define.RESULT_SUCCESS.equals(
							response.getString(Define.RESULT_STATE))) {
						List<VideoList> ads = BeJsonBuilder.builder(VideoList.class)
								.bejsonArray(ApiUtils.getBody(response));
						adapter.setAdList(ads);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					InfoUtil.setException(TAG, "getAdVideoData()", e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				InfoUtil.setException(TAG, "getAdVideoData()", String.valueOf(throwable));
			}
		});
	}
}
