package com.ixbetia.http;

import android.os.Bundle;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Receives the text reply of an AsyncHttpClient request. Create it on the thread that is to get
 * the callbacks (usually the main thread).
 */
public class AsyncHttpResponseHandler {

	private static final String TAG = "HttpResponseHandler";

	private final TextHttpResponseHandler mHandler = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			AsyncHttpResponseHandler.this.onSuccess(statusCode, responseString);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			handleFailureMessage(throwable, responseString, null);
		}
	};

	TextHttpResponseHandler getHandler() {
		return mHandler;
	}

	/**
	 * Called with the body of a successful (2xx) reply.
	 */
	public void onSuccess(int statusCode, String content) {
	}

	/**
	 * Called when the request failed or the reply was not 2xx; content is the reply body, if
	 * any.
	 */
	protected void handleFailureMessage(Throwable e, String content, Bundle bundle) {
		Log.w(TAG, "request failed: " + e, e);
	}
}
