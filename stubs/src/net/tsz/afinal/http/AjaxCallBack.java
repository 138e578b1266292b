/*
 * Stand-in for the afinal HTTP callback, which can't be had here. The app's own
 * com.ixbetia.down.DownloadFile calls it: onStart, then onLoading(count, current) as bytes
 * arrive, then onSuccess or onFailure. Every method does nothing unless overridden.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count: the whole size in bytes; current: the bytes there so far */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
