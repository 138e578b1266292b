package com.ixbetia.down;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpGet;

/**
 * 文件下载: one transfer of url into the target file, run by android-async-http. A target that
 * already holds bytes (a paused download) is resumed from its length with a Range request; a
 * server that answers 200 instead rewrites it from the start. The callback hears onStart,
 * onLoading(count, current), then onSuccess(file) or onFailure(t, msg), on the thread that
 * started the download. After stopDownload it hears nothing more.
 */
public class DownloadFile {

	private static AsyncHttpClient client = new AsyncHttpClient();

	private RequestHandle requestHandle;
	private volatile boolean stopped = false;

	/** 开始下载 url 到 target */
	public DownloadFile startDownloadFileByUrl(String url, String target,
			final AjaxCallBack<File> callBack) {
		RangeFileAsyncHttpResponseHandler handler = new RangeFileAsyncHttpResponseHandler(
				new File(target)) {

			@Override
			public void onStart() {
				if (!stopped) {
					callBack.onStart();
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				if (!stopped) {
					callBack.onLoading(totalSize, bytesWritten);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				if (!stopped) {
					callBack.onSuccess(file);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
				if (!stopped) {
					String msg = statusCode > 0 ? "HTTP " + statusCode + " "
							+ throwable.getMessage() : String.valueOf(throwable);
					callBack.onFailure(throwable, msg);
				}
			}
		};
		// The handler works out the Range header from the target's length; it is copied onto
		// the request the client sends.
		HttpGet rangeRequest = new HttpGet();
		handler.updateRequestHeaders(rangeRequest);
		requestHandle = client.get(null, url, rangeRequest.getAllHeaders(),
				null, handler);
		return this;
	}

	/** 停止下载 */
	public void stopDownload() {
		stopped = true;
		if (requestHandle != null) {
			requestHandle.cancel(true);
		}
	}
}
