/*
 * Checks for a newer app version, downloads the update package and installs it. checkUpdate
 * fetches a version string and compares it with the installed versionName, segment by segment.
 * When the server's version is newer, it starts DialogActivity with the marker "update_Apk".
 * showDownloadDialog builds a progress dialog and starts UpdateAsyncTask, which streams the
 * package to the local update folder. When the task finishes, installApk checks that the file's
 * package name and signatures match the installed app before starting the installer. The static
 * fields are shared by all of these, so a constructor call must come first to set mContext and
 * mFont.
 */
package com.ixbetia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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
import java.util.HashSet;

public class UpdateManager {

	/**
	 * Each constructor call replaces this shared context. The callbacks cast it to BaseActivity,
	 * so it has to be one.
	 */
	private static Context mContext = null;
	
	/** 下载进度条 */
	private static ProgressBar progressBar = null;
	/** 是否拦截下载进程 */
	private static boolean isInterceptDownload = false;
	
	/**
	 * Both are set by showDownloadDialog and read by the cancel button's listener and by
	 * onPostExecute.
	 */
	private static AlertDialog downloadDialog ;
	private static UpdateAsyncTask task = null;
	
	private static TextViewVertical dialog_title ;
	private static TextViewVertical dialog_cancel ;
	private static Typeface mFont;

	/**
	 * The context must be a ContextWrapper, because the font is loaded from its base context.
	 */
	public UpdateManager(Context context) {
		mContext = context;
		mFont = MongolFont.getmongolFont(((ContextWrapper)mContext).getBaseContext());
	}

	// 检测当前现版本是否需要更新
	public void checkUpdate() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get("http://www.update-host.example/api/MongolAppVer.aspx", new AsyncHttpResponseHandler() {
			@Override
			 public void onSuccess(int statusCode, String content)
			 {
				// 取消进度条显示
				((BaseActivity) mContext).dismissLoadingDialog();
				try {
					PackageManager manager = mContext.getPackageManager();
					PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),PackageManager.GET_CONFIGURATIONS);
					// 服务端返回现版本信息
					String version = content;
					// 当前版本信息
					String cur_version = info.versionName;
					// A null or empty server or local version ends the check with no toast at all.
					if (version != null && !version.equals("") && cur_version != null &&!cur_version.equals("")) {
						// 按“.”分段，逐段按数字比较
						String[] webVer = version.trim().split("\\.");
						String[] curVer = cur_version.trim().split("\\.");
						Log.d("更新版本", "获取变化后的字符串 = " + Arrays.toString(webVer));
						int web = 0, cur = 0;
						// Stops at the first segment that differs, and a missing segment counts as
						// 0. For example, server "1.10" against local "1.9" gives 1=1, then 10>9,
						// so update() runs. "1.2" against "1.2.0" stays equal, so the "already
						// new" toast shows. A non-numeric segment throws NumberFormatException,
						// which shows the network-error toast.
						for (int k = 0; web == cur && k < Math.max(webVer.length, curVer.length); k++) {
							web = k < webVer.length ? Integer.parseInt(webVer[k]) : 0;
							cur = k < curVer.length ? Integer.parseInt(curVer[k]) : 0;
						}
						if (web > cur) {
							update();// 更新
						} else {
							((BaseActivity) mContext).showShortToast(R.string.alrady_new_version);
						}
					}
				} catch (PackageManager.NameNotFoundException e1) {
					// A missing own package is only printed, and the loading dialog is already
					// dismissed.
					e1.printStackTrace();
				} catch (NumberFormatException e1) {
					((BaseActivity) mContext).showShortToast(R.string.net_err);
				}
			}


			@Override
			protected void handleFailureMessage(Throwable e,
					String content, Bundle bundle) {
				// A request failure clears the loading dialog, as onSuccess does, and then reports
				// a network error.
				super.handleFailureMessage(e, content, bundle);
				// 取消进度条显示
				((BaseActivity) mContext).dismissLoadingDialog();
				((BaseActivity) mContext).showShortToast(R.string.net_err);
			}
		});
	}

	// 现版本需要更新
	public void update() {
		// Passes "update_Apk" in the extra "From" to DialogActivity.
		showUpdateDialog();
	}
	// 现版本需要更新
	public void upAppdate() {
		// Same as update(), but with the marker "upAppdate_Apk".
		showAppDialog();
	}

	// 安装下载的Apk
	private static void installApk() {
		// Uses the same path that doInBackground writes to.
		File apkfile = new File(LocalPathConfig.LOCALPATH_UPDATE+ "Update.apk");
		if (!apkfile.exists())
			return;
		// The installer is only started for a package with this app's name and the same set of
		// signatures.
		if (!matchesInstalledSignature(mContext, apkfile))
			return;

		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets startActivity work from a context that is not an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.fromFile(new File(apkfile.getAbsolutePath())),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	// 下载的Apk须与当前应用包名一致且签名相同
	static boolean matchesInstalledSignature(Context context, File apkfile) {
		PackageManager manager = context.getPackageManager();
		PackageInfo archive = manager.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// getPackageArchiveInfo gives null for a file it cannot parse, and an unsigned or
		// differently named package is refused as well.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Compares the signatures as sets, so order does not matter. Installed {A} against
			// archive {A, B} gives false.
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(installed.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 更新
	private void showUpdateDialog() {

		Intent intent = new Intent(mContext, DialogActivity.class);
		intent.putExtra("From","update_Apk");
		
		mContext.startActivity(intent);
	}
	private void showAppDialog() {

		Intent intent = new Intent(mContext, DialogActivity.class);
		intent.putExtra("From","upAppdate_Apk");
		
		mContext.startActivity(intent);
	}
	// 显示下载进度条
	public static void showDownloadDialog() {
		// The dialog is not cancelable, so only the cancel text closes it.
		downloadDialog = new AlertDialog.Builder(mContext).create();
		downloadDialog.setCancelable(false);
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress,null);
		progressBar = (ProgressBar) v.findViewById(R.id.pb_update_progress);
		dialog_title = (TextViewVertical) v.findViewById(R.id.updateManager_title);
		dialog_cancel = (TextViewVertical) v.findViewById(R.id.updateManager_cancle);
		dialog_title.setFont(mFont);
		dialog_cancel.setFont(mFont);
		dialog_title.setText(mContext.getString(R.string.update_version));
		dialog_cancel.setText(mContext.getString(R.string.cancel_refresh));

		downloadDialog.setView(v, 0, 0, 0, 0);
		// Must be called before show(), which is when the window is set up.
		downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		downloadDialog.show();
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// After cancel(true), isCancelled() ends the copy loop. AsyncTask then calls
				// onCancelled instead of onPostExecute, so nothing is installed.
				downloadDialog.dismiss();
				if (task != null) {
					task.cancel(true);
				}
			}
		});
		// A new task is made on every call, because an AsyncTask can be executed only once.
		task = new UpdateAsyncTask();
		task.execute();
		
	}

	/** 异步下载类，在异步线程中 */
	private static class UpdateAsyncTask extends AsyncTask<Void, Integer, String> {
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values[0] is the percent from doInBackground, applied on the UI thread.
			progressBar.setProgress(values[0]);
			}
		
		@Override
		protected String doInBackground(Void... params) {
			URL url;
			HttpURLConnection conn;
			try {

				url = new URL("http://www.update-host.example/phone_down/MO_MusicPlayer.apk");
				// 获取网络数据
				 conn = (HttpURLConnection)url.openConnection();
				 conn.connect();
				// 获得长度
				 int length = conn.getContentLength();
				// InputStream获取服务端数据流信息inputstream
				InputStream is = conn.getInputStream();
				File file = new File(LocalPathConfig.LOCALPATH_UPDATE);
				if (!file.exists()) {
					file.mkdirs();
				}
				String apkPath = LocalPathConfig.LOCALPATH_UPDATE+ "Update.apk";
				File apkFile = new File(apkPath);
				// Overwrites any Update.apk left by an earlier download.
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				do {
					int numread = is.read(buf);
					count += numread;
					// 获得当前进度
					int progress = (int)(((float)count / length) * 100);
					publishProgress(progress);
					

					// read returns -1 at the end of the stream, which ends the loop before
					// anything is written.
					if (numread <= 0) {
						 break;
					 }
					// 写入文件
					fos.write(buf, 0, numread);
				} while (!isInterceptDownload && !isCancelled());
				// After a cancel the path is still returned, but onPostExecute is not called then.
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
			// Returns the file's path once the download is written, or null after an error, so that
			// onPostExecute installs neither a file left by an earlier download nor one cut short.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// onPostExecute runs on the UI thread, so it can touch the dialog's views.
			progressBar.setVisibility(View.INVISIBLE);
			// 隐藏当前下载对话框
			downloadDialog.dismiss();
			// 安装 apk
			if (result != null)
				installApk();
		}
	}
}
