package com.ixbetia.util;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Sends GET requests through the application's one shared AsyncHttpClient.
 */
public class StaticHttpClient {

	public static void get(String url, RequestParams params,
			ResponseHandlerInterface handler) {
		MusicApplication.getInstance().getHttpClient().get(url, params, handler);
	}
}
