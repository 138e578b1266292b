package com.ixbetia.http;

/**
 * The app's small HTTP client for plain-text requests. The work is done by android-async-http.
 */
public class AsyncHttpClient {

	private com.loopj.android.http.AsyncHttpClient mClient;

	public AsyncHttpClient() {
		mClient = new com.loopj.android.http.AsyncHttpClient();
	}

	/**
	 * GETs url; the reply reaches the handler on the thread that created it.
	 */
	public void get(String url, AsyncHttpResponseHandler responseHandler) {
		mClient.get(url, responseHandler.getHandler());
	}
}
