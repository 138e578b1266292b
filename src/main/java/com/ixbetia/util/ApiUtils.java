package com.ixbetia.util;

import com.ixbetia.api.BeJson;
import com.ixbetia.api.BeJsonBuilder;
import com.ixbetia.config.UrlConfig;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.LoginInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds request URLs and reads the parts of a decoded server response.
 */
public class ApiUtils {

	/**
	 * The endpoint used when a request names no URL of its own.
	 */
	private static final String DEFAULT_URL = UrlConfig.Server_Path + "?";

	public static String buildApi(ApiBuildMap map, String url) {
		return ApiBuildMap.buildApi(map, url);
	}

	public static String buildApi(ApiBuildMap map) {
		return ApiBuildMap.buildApi(map, DEFAULT_URL);
	}

	/**
	 * The item list of a list reply, under "body".
	 */
	public static JSONArray getBody(JSONObject response) throws JSONException {
		return response.getJSONArray("body");
	}

	/**
	 * The item list of a reply that carries it under "data".
	 */
	public static JSONArray getData(JSONObject response) throws JSONException {
		return response.getJSONArray("data");
	}

	/**
	 * The login details of a login reply, read from its "data" object. A reply without one gives
	 * an empty LoginInfo.
	 */
	public static LoginInfo getLoginReturnMsg(JSONObject response) {
		BeJson<LoginInfo> beJson = BeJsonBuilder.builder(LoginInfo.class);
		return beJson.bejson(response.optJSONObject("data"));
	}
}
