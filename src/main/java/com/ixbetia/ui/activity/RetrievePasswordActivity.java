/*
 * Resets the account password for the phone number passed in the "tel" intent extra. About 500 ms
 * after the views are built, a background thread posts to autoSendHandler, which clicks msg_code.
 * That click asks the server to text a code, saves the returned code in preferences and starts a
 * 60-second lockout countdown. On submit, isSubmit runs verfry on the phone, both password fields
 * and the typed code, and only a full pass sends updatePwd; success saves the credentials, sets
 * BACK_CODE_REGISTER and finishes. SMS SDK events reach handler, which runs isSubmit again on
 * success while mIsSubmit is still set.
 */
package com.ixbetia.ui.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixbetia.R;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.LoginInfo;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.util.StaticHttpClient;
import com.ixbetia.util.SysApplication;

import cz.msebera.android.httpclient.Header;

import io.vov.vitamio.utils.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordActivity extends BaseActivity{
	public static final String TAG = "RegisterActivity";
	private Typeface mFont;
	private Context mContext;
	RelativeLayout rl_btn_regist,rl_verfication_code;
	private Button btn_send,btn_regist;
	/**
	 * Result code set on a successful change so the calling activity can tell the password was
	 * updated.
	 */
	public static final int BACK_CODE_REGISTER = 1002;
	/**
	 * Click listener shared by the back icon and the submit button: back finishes the activity,
	 * submit enters the validate-then-send path.
	 */
	public class MultipleClickProcess implements View.OnClickListener {
		private boolean flag = true;
		private synchronized void setFlag() {
			this.flag = false;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_regist:
				// Set before isSubmit so that a later successful SMS SDK event can retry the
				// submit through handler; isSubmit clears it only once validation passes.
				mIsSubmit = true;
				isSubmit();
				break;
			}
		}

		private class TimeThread extends Thread {
			@Override
			public void run() {
				try {
					Thread.sleep(30 * 1000);
					flag = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Countdown that locks msg_code while it runs: each tick disables clicks and shows the
	 * remaining seconds, and onFinish restores the blank, clickable button.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			msg_code.setText("");
			msg_code.setClickable(true);
			msg_code.setBackgroundResource(R.drawable.msgcode);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			msg_code.setBackgroundResource(R.drawable.msginput);
			msg_code.setWidth(80);
			msg_code.setClickable(false);
			// Integer division truncates, so a tick with 59,400 ms left shows "59".
			msg_code.setText(millisUntilFinished / 1000 + "");
		}
	}
	private TimeCount time;

	/**
	 * Throttle helper that returns true when called within 30 seconds of the last call that
	 * returned false; only a false result moves lastClickTime forward.
	 */
	public static class Utils {
		private static long lastClickTime;

		public synchronized static boolean isFastClick() {
			long time = System.currentTimeMillis();
			if (time - lastClickTime < 30 * 1000) {
				return true;
			} else {
				lastClickTime = time;
				return false;
			}
		}
	}
	private ImageView iv_back;
	private SharePersistent mSharePersistent;
	private EditText mEditPassword, mEditPasswordConfrim;

	private Button msg_code;
	private EditText mEditverficationcode;
	private boolean mIsSubmit = false;
	private AsyncHttpClient httpClient = null;
	private String phone;
	private EditText et_identifying_code;
	/**
	 * Runs SMS SDK callbacks on the main thread; arg1 carries the event, arg2 the result and obj
	 * the payload, as copied in by the EventHandler built in onCreate.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;

			// A result of -1 counts as success; any other result takes the else branch, which
			// casts obj to Throwable.
			if (result == -1) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE || event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					if (mIsSubmit){
						isSubmit();
					}

				}
			}else{
				((Throwable) data).printStackTrace();
				int resId = cn.smssdk.framework.utils.R.getStringRes(RetrievePasswordActivity.this, "smssdk_network_error");
				// On failure the verification-code error toast always shows, followed by the
				// network error toast when the SDK's network-error string resource id is greater
				// than 0.
				showShortToast(getString(R.string.vifacation_number_err));
				if (resId > 0) {
					showShortToast(getString(R.string.net_err));
				}
			}
		};
	};
	private Handler autoSendHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		mSharePersistent = SharePersistent.getInstance();
		mContext = getApplicationContext();
		mFont = MongolFont.getmongolFont(getBaseContext());
		httpClient = MusicApplication.getInstance().getHttpClient();
		initView();
		// Every later step reads the number from this field rather than from an input box; a
		// missing extra leaves it null.
		phone=getIntent().getStringExtra("tel");
		EventHandler eh = new EventHandler(){

			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}

		};
		// Created on the main thread, so the message sent from initView's background thread runs
		// performClick on the UI thread.
		autoSendHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.println("已经大于30了");
				msg_code.performClick();
			}

		};
		SMSSDK.registerEventHandler(eh);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new MultipleClickProcess());

		btn_regist =  (Button) findViewById(R.id.btn_regist);
		rl_btn_regist=(RelativeLayout) findViewById(R.id.rl_btn_regist);
		mEditPassword = (EditText) findViewById(R.id.et_password1);
		mEditPasswordConfrim = (EditText) findViewById(R.id.et_correct);
		et_identifying_code=(EditText) findViewById(R.id.et_identifying_code);
		btn_regist.setOnClickListener(new MultipleClickProcess());
		SysApplication.getInstance().addActivity(this);
		btn_send=(Button) findViewById(R.id.btn_send);
		// 60,000 ms in total with a 1,000 ms tick, so the button stays locked for one minute after
		// each send.
		time = new  TimeCount(60 * 1000, 1000);//构造CountDownTimer对象 
		msg_code = (Button) findViewById(R.id.msg_code);
		// Each click requests a new code from the server and restarts the countdown; the same
		// click is fired automatically once at start-up.
		msg_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String mPhone = phone;
				String mPwd = mEditPassword.getText().toString().trim();
				String mPwdConfrim = mEditPasswordConfrim.getText().toString().trim();
				Pattern p = Pattern.compile("^([0-9]{11})?$");
				Matcher m = p.matcher(mPhone);
				sendSms(mPhone);
				time.start(); 
			}


		});
		// Sleeps 500 ms off the main thread and then posts to autoSendHandler, so the first code
		// is requested without user action after the layout is up.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
					RetrievePasswordActivity.this.autoSendHandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**验证*/
	private boolean verfry(String phone, String password, String passwordConfrim,String sms) {
		// Checks run in order and stop at the first failure with a toast: phone non-empty, exactly
		// 11 characters and all digits, password 6 to 12 characters, confirmation non-empty and
		// equal, code non-empty and equal to the stored one; flag turns true only when all pass.
		boolean flag = false;
		Pattern p = Pattern.compile("^([0-9]{11})?$");
		Matcher m = p.matcher(phone);
		// With the empty default no code can pass before sendSms has saved one, because an empty
		// entry is rejected earlier.
		String getMsgString=mSharePersistent.getString(mContext, "123456", "");
		if (phone.equals("")) {
			showShortToast(getString(R.string.log_name_int));
		} else if (phone.length() <= 11 && phone.length() >= 11) {
			if (!m.matches()) {
				showShortToast(getString(R.string.phone_num_is_wrong));
			} else if (password.length() >= 6 && password.length() <= 12) {
				if (passwordConfrim.equals("")) {
					showShortToast(getString(R.string.enter_the_password_again));
				} else if (!passwordConfrim.equals(password)) {
					showShortToast(getString(R.string.password_inconsistent));
				}else if (sms.equals("")) {
					showShortToast(getString(R.string.log_sms_int));
				} else if (!sms.equals(getMsgString)){
					showShortToast(getString(R.string.log_sms_error));
				}else {
					flag = true;
				}
			} else {
				showShortToast(getString(R.string.log_passed_error));
			}
		} else {
			showShortToast(getString(R.string.log_name_error));
		}
		return flag;
	}
	/**
	 * Calls the sendSms API action for the number; on state "1" the data field, which is the code
	 * itself, is saved under the same preference key verfry reads. Other states, JSON errors and
	 * HTTP failures store nothing.
	 */
	private void sendSms(String userPhone) {
		ApiBuildMap map = new ApiBuildMap("sendSms", 0);
		map.put("tel", userPhone);
		String url = ApiUtils.buildApi(map, "http://api.example/api/momusic/getInfo/users.do?");
		Log.d("url", url);
		StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				try {
					JSONObject response = EncryptionUtil.parseResponse(responseString);
					// the response carries the verification code, so only the state is logged
					Log.d("测试用例", response.getString("state"));
					if (response.getString("state").equals("1")) {
						String msg = response.getString("data");
						mSharePersistent.putString(mContext, "123456", msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	/**
	 * Sends updatePwd with username, password and confirmation as a GET. isSubmit passes the
	 * confirmation second and the password third, matching this parameter order.
	 */
	private void register(String phone, final String password_confirm, final String password) {
		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = phoneMgr.getDeviceId();
		final String mPhone = phone;
		ApiBuildMap map = new ApiBuildMap("updatePwd", 0);
		map.put("username", phone);
		map.put("password", password);
		map.put("password_confirm", password_confirm);
		String url = ApiUtils.buildApi(map, "http://api.example/api/momusic/getInfo/users.do?");
		StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {
			private LoginInfo info;

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				dismissLoadingDialog();
				try {
					JSONObject response = EncryptionUtil.parseResponse(responseString);
					// State "0" means the change failed, so the user stays on the screen; any
					// other state is treated as success.
					if (response.getString("state").equals("0")) {
						showShortToast(getString(R.string.change_default));
						Log.d("修改密码", response.getString("state"));
					} else {
						showShortToast(getString(R.string.change_success));
						Log.d("修改密码", response.getString("state"));
						// The new credentials are saved locally before the result is set and the
						// activity finishes.
						mSharePersistent.putString(mContext, "Phone", mPhone);
						mSharePersistent.putString(mContext, "Password", password);
						setResult(BACK_CODE_REGISTER);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**是否重复提交验证*/
	private void isSubmit() {
		String mPwd = mEditPassword.getText().toString().trim();
		String mPwdConfrim = mEditPasswordConfrim.getText().toString().trim();
		String mPhone = phone;
		String smsString = et_identifying_code.getText().toString().trim();
		// A failed validation leaves mIsSubmit set, so the next successful SMS SDK event will run
		// this method again.
		if (verfry(mPhone, mPwd, mPwdConfrim,smsString)) {
			mIsSubmit = false;
			register(mPhone, mPwdConfrim, mPwd);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}



}
