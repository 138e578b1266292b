/*
 * Checks a server for a newer app version, then downloads and hands over an update package.
 * checkUpdate fetches a dotted version string and compares it with the installed versionName; when
 * the server is ahead, it opens DialogActivity tagged update_Apk. showDownloadDialog, reached
 * separately, shows a progress dialog and runs UpdateAsyncTask, which streams the package into the
 * update directory and calls installApk on success. All state is static, so every later call uses
 * the context and font set by the most recent constructor, and that context must be a BaseActivity
 * for the network callbacks.
 */
package com.ixbetia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.ixbetia.R;
import com.ixbetia.config.LocalPathConfig;
import com.ixbetia.http.AsyncHttpClient;
import com.ixbetia.http.AsyncHttpResponseHandler;
import com.ixbetia.ui.activity.BaseActivity;
import com.ixbetia.ui.activity.DialogActivity;
import com.ixbetia.widget.TextViewVertical;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpDateApp {
	private static Context mContext = null;
	private static AlertDialog downloadDialog;
	private static ProgressBar progressBar = null;
	private static boolean isInterceptDownload = false;
	private static TextViewVertical dialog_title;
	private static TextViewVertical dialog_cancel;
	private static UpdateAsyncTask task = null;
	private static Typeface mFont;

	public UpDateApp(Context context) {
		mContext = context;
		mFont = MongolFont.getmongolFont(((ContextWrapper) mContext).getBaseContext());
	}

	public void checkUpdate() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get("http://www.musicapp.example/api/MongolAppVer.aspx",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						((BaseActivity) mContext).dismissLoadingDialog();
						try {
							String curVersion = mContext.getPackageManager()
									.getPackageInfo(mContext.getPackageName(),
											PackageManager.GET_CONFIGURATIONS).versionName;
							// An empty response or an empty installed version ends here silently,
							// with no toast.
							if (content != null && !content.equals("")) {
								if (curVersion != null && !curVersion.equals("")) {
									// 版本号按“.”分段，逐段按整数比较
									String[] contentVer = content.trim().split("\\.");
									String[] cur = curVersion.trim().split("\\.");
									Log.d("更新版本", "获取变化后的字符串 = " + Arrays.toString(contentVer));
									int contentCode = 0, curCode = 0;
									// Compares segment by segment, stopping at the first
									// difference, and a missing segment counts as 0. For example,
									// server 1.10.0 against installed 1.9 gives 1 equal to 1, then
									// 10 beats 9, so the update dialog opens; 1.2 and 1.2.0
									// compare equal and show the already-latest toast.
									for (int k = 0; contentCode == curCode && k < Math.max(contentVer.length, cur.length); k++) {
										// A segment that is not a whole number throws
										// NumberFormatException, which is shown as the
										// network-error toast.
										contentCode = k < contentVer.length ? Integer.parseInt(contentVer[k]) : 0;
										curCode = k < cur.length ? Integer.parseInt(cur[k]) : 0;
									}
									if (contentCode > curCode) {
										update();
									} else {
										((BaseActivity) mContext)
												.showShortToast(R.string.alrady_new_version);
									}
								}
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							((BaseActivity) mContext).showShortToast(R.string.net_err);
						}
					}

					@Override
					protected void handleFailureMessage(Throwable e, String content, Bundle bundle) {
						// After the base handler runs, the loading dialog is closed and the
						// network-error toast is shown.
						super.handleFailureMessage(e, content, bundle);
						((BaseActivity) mContext).dismissLoadingDialog();
						((BaseActivity) mContext).showShortToast(R.string.net_err);
					}

				});
	}

	public void update() {
		showUpdateDialog();
	}

	/**
	 * Opens the same dialog activity as update, but with the From extra set to upAppdate_Apk.
	 */
	public void upAppdate() {
		showAppDialog();
	}

	private static void installApk() {
		File apkfile = new File(LocalPathConfig.LOCALPATH_UPDATE
				+ "UpdateApp.apk");
		// Installs only when the downloaded file exists and
		// UpdateManager.matchesInstalledSignature accepts it; otherwise nothing happens.
		if (apkfile.exists() && UpdateManager.matchesInstalledSignature(mContext, apkfile)) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(new File(apkfile.getAbsolutePath())),
					"application/vnd.android.package-archive");
			mContext.startActivity(i);
		}
	}

	private void showUpdateDialog() {
		Intent intent = new Intent(mContext, DialogActivity.class);
		intent.putExtra("From", "update_Apk");
		mContext.startActivity(intent);
	}

	private void showAppDialog() {
		Intent intent = new Intent(mContext, DialogActivity.class);
		intent.putExtra("From", "upAppdate_Apk");
		mContext.startActivity(intent);
	}

	public static void showDownloadDialog() {
		// Needs mContext and mFont from an earlier constructor call. The dialog cannot be
		// cancelled by back or an outside touch; its cancel label dismisses it and cancels the
		// running task.
		downloadDialog = new AlertDialog.Builder(mContext).create();
		downloadDialog.setCancelable(false);
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.update_progress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.pb_update_progress);
		dialog_title = (TextViewVertical) v
				.findViewById(R.id.updateManager_title);
		dialog_cancel = (TextViewVertical) v
				.findViewById(R.id.updateManager_cancle);
		dialog_title.setFont(mFont);
		dialog_cancel.setFont(mFont);
		dialog_title.setText(mContext.getString(R.string.update_version));
		dialog_cancel.setText(mContext.getString(R.string.cancel_refresh));
		downloadDialog.setView(v, 0, 0, 0, 0);
		downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		downloadDialog.show();
		dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				downloadDialog.dismiss();
				if (task != null)
					task.cancel(true);
			}
		});

		// Each call starts a new task and replaces the static reference, so cancel acts on the
		// latest task.
		task = new UpdateAsyncTask();
		task.execute();
	}

	private static class UpdateAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the main thread, so the shared progress bar can be updated here.
			progressBar.setProgress(values[0]);
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				URL url = new URL(
						"http://www.musicapp.example/phone_down/MO_MusicPlayerOld.apk");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// The content length is the progress denominator: 512000 of 1024000 bytes read
				// gives 50.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(LocalPathConfig.LOCALPATH_UPDATE);
				// Creates the update directory first. The package always goes to the same file
				// name, so an earlier download is overwritten.
				if (!file.exists()) {
					file.mkdirs();
				}
				String apkPath = LocalPathConfig.LOCALPATH_UPDATE
						+ "UpdateApp.apk";
				File apkFile = new File(apkPath);
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];

				do {
					int numRead = is.read(buf);
					count += numRead;
					int progress = (int) (((float) count / length) * 100);
					// 更新进度
					publishProgress(progress);
					// read returns -1 at the end of the stream, which leaves the loop before
					// writing. Cancelling the task stops the loop after the current write.
					if (numRead <= 0) {
						break;
					}
					fos.write(buf, 0, numRead);
				} while (!isInterceptDownload && !isCancelled());
				fos.flush();
				fos.close();
				is.close();
				conn.disconnect();
				return apkPath;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Any failure returns null, so onPostExecute closes the dialog without installing.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A cancelled task never reaches onPostExecute, so cancelling skips the install.
			progressBar.setVisibility(ProgressBar.INVISIBLE);// 隐藏进度条
			downloadDialog.dismiss();
			// 安装apk文件（下载出错时不安装）
			if (result != null)
				installApk();

		}
	}
}
