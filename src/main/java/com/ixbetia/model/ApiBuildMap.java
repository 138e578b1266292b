/*
 * Request parameters flattened into a query string, encrypted and appended to an action URL.
 */
package com.ixbetia.model;

import com.ixbetia.util.MusicApplication;

import java.util.HashMap;

public class ApiBuildMap extends HashMap<String, String> {


	private static final long serialVersionUID = 8287533598891115507L;

	public ApiBuildMap(String method) {
		super();
		put("method", method);
		put("itemType","4");
	}
	/**
	 * The int argument is ignored; it only selects this overload, which omits itemType.
	 */
	public ApiBuildMap(String method, int withoutItemType) {
		super();
		this.put("method", method);
	}
	public static String buildApi(ApiBuildMap map, String actionUrl) {		
		String param = build(map);
		// 加密失败时返回未加密的参数串
		String en_url = param;
		try {			
			String encoded = MusicApplication.getEncrypt().encode(param);
			en_url = actionUrl + encoded;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return en_url;
	}
	
	/**
	 * Joins key=value pairs with & in unspecified HashMap order, without URL encoding; an empty
	 * map gives an empty string.
	 */
	private static String build(ApiBuildMap map) {
		boolean firstFlag = false;
		String url = "";
		for (String key : map.keySet()) {
			if (!firstFlag) {
				firstFlag = true;
			} else {
				url += "&";
			}
			url += key + "=" + map.get(key);
		}
		return url;
	}
}
