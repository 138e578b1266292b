/*
 * Collects a phone number, password, password confirmation and SMS code, checks them, and
 * registers the user through a GET request to the users API. The code button checks the phone and
 * both passwords, asks the server to send a code and starts a 60-second countdown on the button.
 * The code the server returns is kept in SharePersistent and later compared with the typed code in
 * verfry. The register area sets mIsSubmit and runs isSubmit, which calls register only when
 * verfry passes. SMSSDK callbacks reach handler, which runs isSubmit again while mIsSubmit is
 * still true.
 */
package com.ixbetia.ui.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.framework.utils.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.LoginInfo;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.util.StaticHttpClient;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.VerticalTextView;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

// 注册页面
public class RegisterActivity extends BaseActivity {

	private ImageView iv_back;
	private Button btn_send;

	RelativeLayout rl_btn_regist;
	private VerticalTextView mBtnSubmit;
	private EditText mEditPassword, mEditPasswordConfrim, mEditPhone;
	private EditText et_identifying_code;

	/**
	 * Countdown that drives the code button, created in initView with 60000 ms in total and 1000
	 * ms between ticks.
	 */
	private TimeCount time;

	/**
	 * Set by a register click and cleared once verfry passes, so a later SMSSDK success event does
	 * not call register a second time.
	 */
	private boolean mIsSubmit = false;

	/**
	 * Passed to setResult after a successful registration so the calling screen can tell this
	 * outcome apart from others.
	 */
	public final static int BACK_CODE_REGISTER = 1002;
	public final static String TAG = "RegisterActivity";

	private AsyncHttpClient httpClient = null;

	private SharePersistent mSharePersistent;
	private Context mContext;

	private Button msg_code;
	private VerticalTextView mUserNum, mPassWord, mPassWordStr, verficationcode;
	private EditText mEditverficationcode;
	private Typeface mFont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.ixbetia.R.layout.activity_register);

		mSharePersistent = SharePersistent.getInstance();
		mContext = getApplicationContext();
		mFont = MongolFont.getmongolFont(getBaseContext());

		httpClient = MusicApplication.getInstance().getHttpClient();

		initView();

		// afterEvent packs event, result and data into arg1, arg2 and obj, so handler can deal
		// with them on the thread that owns handler.
		EventHandler eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {

				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}

		};

		SMSSDK.registerEventHandler(eh); // 注册短信回调
	}

	private void initView() {
		iv_back = (ImageView) findViewById(com.ixbetia.R.id.iv_back);
		iv_back.setOnClickListener(new MultipleClickProcess());

		rl_btn_regist = (RelativeLayout) findViewById(com.ixbetia.R.id.rl_btn_regist);
		mBtnSubmit = (VerticalTextView) findViewById(com.ixbetia.R.id.btn_regist);
		mBtnSubmit.setText(getString(com.ixbetia.R.string.register_new_user));

		mEditPassword = (EditText) findViewById(com.ixbetia.R.id.et_password1);
		mEditPasswordConfrim = (EditText) findViewById(com.ixbetia.R.id.et_correct);
		mEditPhone = (EditText) findViewById(com.ixbetia.R.id.et_usersphone);
		 et_identifying_code = (EditText)this.findViewById(com.ixbetia.R.id.et_identifying_code);

		rl_btn_regist.setOnClickListener(new MultipleClickProcess());

		SysApplication.getInstance().addActivity(this);

		btn_send = (Button) this.findViewById(com.ixbetia.R.id.btn_send);
		// 60000 ms with 1000 ms ticks gives about 60 updates, so the button counts down 59, 58 and
		// so on as millisUntilFinished / 1000.
		time = new TimeCount(60000, 1000);

		msg_code = (Button) this.findViewById(com.ixbetia.R.id.msg_code);
		msg_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String userPhone = mEditPhone.getText().toString().trim();//获取手机号
				String password = mEditPassword.getText().toString().trim();//获取密码
				String passwordConfrim   = mEditPasswordConfrim.getText().toString().trim();//再次输入密码
				
				 // The pattern accepts exactly 11 digits or an empty string. Empty input and input
				 // of the wrong length are caught by earlier branches, so this check only rejects
				 // 11-character input that holds a non-digit, such as "1380013800a".
				 Pattern p = Pattern.compile("^([0-9]{11})?$");//验证手机号的正确性
				 Matcher m = p.matcher(userPhone);
				
				// Checks run in order and only the first failing one shows a toast. The trimmed
				// password must be 6 to 12 characters long, so "abc12" (5) fails and "abc123"
				// passes.
				if (userPhone.equals("")) {
					showShortToast(getString(com.ixbetia.R.string.log_name_int));
				} else if (userPhone.length() > 11 || userPhone.length() < 11) {
					showShortToast(getString(com.ixbetia.R.string.log_name_error));
				}  else if (!m.matches()) {
					showShortToast(getString(com.ixbetia.R.string.phone_num_is_wrong));
				}else if(password.equals("")) {
					showShortToast(getString(com.ixbetia.R.string.log_passed_int));
				}else if(password.length()<6 || password.length()>12){
					showShortToast(getString(com.ixbetia.R.string.log_passed_error));
				}else if(passwordConfrim.equals("")){
					showShortToast(getString(com.ixbetia.R.string.enter_the_password_again));
				}else if(!passwordConfrim.equals(password)){
					showShortToast(getString(com.ixbetia.R.string.password_inconsistent));
				} else {
					// The countdown starts as soon as the request is queued, without waiting for
					// the server's reply.
					sendSms(userPhone);  //如果都符合，发送手机验证码
					time.start();
				}
			}
		});

	}

	/**
	 * Returns true only when every check passes; each failure shows exactly one toast and returns
	 * false. Unlike the code-button checks, an empty password is reported through the length
	 * message. The typed code must equal the stored value. The stored default is "" and an empty
	 * code is rejected earlier, so no code matches until sendSms has stored one.
	 */
	private boolean verfry(String phone, String password,String passwordConfrim, String sms) {
		boolean valid = false;
		
		Pattern p = Pattern.compile("^([0-9]{11})?$");
		Matcher m = p.matcher(phone);
		// Reads the code under the same key that sendSms writes in its success callback.
		String getMsgString = mSharePersistent.getString(mContext,
				"123456", "");
		if (phone.equals("")) {
			showShortToast(getString(com.ixbetia.R.string.log_name_int));
		} else if (phone.length() > 11 || phone.length() < 11) {
			showShortToast(getString(com.ixbetia.R.string.log_name_error));
		}  else if (!m.matches()) {
			showShortToast(getString(com.ixbetia.R.string.phone_num_is_wrong));
		}else if(password.length()<6 || password.length()>12){
			showShortToast(getString(com.ixbetia.R.string.log_passed_error));
		}else if(passwordConfrim.equals("")){
			showShortToast(getString(com.ixbetia.R.string.enter_the_password_again));
		}else if(!passwordConfrim.equals(password)){
			showShortToast(getString(com.ixbetia.R.string.password_inconsistent));
		} else if (sms.equals("")) {
			showShortToast(getString(com.ixbetia.R.string.log_sms_int));
		}else if(!sms.equals(getMsgString)){
			showShortToast(getString(com.ixbetia.R.string.log_sms_error));
		} else {
           valid = true;
		}
		return valid;
	}

	/**
	 * Builds the "sendSms" API URL with the phone number as "tel". When the decoded response has
	 * state "1", its "data" field is stored under the key verfry reads. Any other state, a parse
	 * error or a failed request leaves the stored value unchanged.
	 */
	private void sendSms(String userPhone) {
		ApiBuildMap map = new ApiBuildMap("sendSms", 0);
		map.put("tel", userPhone);

		String url = ApiUtils.buildApi(map, "http://appapi.example/api/momusic/getInfo/users.do?");
		Log.d("url", url);
		StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				try {
					// A response without a "state" or "data" key throws JSONException, which is
					// caught and printed, so nothing is stored.
					JSONObject response = EncryptionUtil.parseResponse(responseString);
					Log.d("测试用例",response.toString());
					String state = response.getString("state");
					if (state.equals("1")) {
						String msg = response.getString("data");
						mSharePersistent.putString(mContext, "123456", msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

		});
	}

	/**
	 * Sends the phone, the password and the TelephonyManager device ID as "imei" to the
	 * "Active_UserEntry_new" API. State "0" shows the register failure message. Any other state
	 * counts as success: the phone and password are saved, BACK_CODE_REGISTER is set and the
	 * activity finishes. Parse errors are only printed, and the activity stays open.
	 */
	private void register(final String phone, final String password) {
		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String phone_imei = phoneMgr.getDeviceId();
		ApiBuildMap map = new ApiBuildMap("Active_UserEntry_new");
		map.put("phone", phone);
		map.put("pass", password);
		map.put("imei", phone_imei);
		String url = ApiUtils.buildApi(map, "http://appapi.example/api/momusic/getInfo/users.do?");

		StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {
			private LoginInfo info;

			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				// The loading dialog is dismissed before parsing, so it closes even when the
				// response cannot be parsed.
				dismissLoadingDialog();
				try {
					JSONObject response = EncryptionUtil.parseResponse(responseString);
					String state = response.getString("state");
					if (state.equals("0")) {
						showShortToast(getString(com.ixbetia.R.string.register));
					} else {
						showShortToast(getString(com.ixbetia.R.string.register_success));
						mSharePersistent.putString(mContext, "Phone", phone);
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

	/**
	 * Reads all four fields trimmed and registers with the confirmation value, which verfry has
	 * already required to equal the password. mIsSubmit is cleared before register runs.
	 */
	private void isSubmit() {
		String password = mEditPassword.getText().toString().trim();
		String passwordConfrim = mEditPasswordConfrim.getText().toString().trim();
		String mPhone = mEditPhone.getText().toString().trim();
		String smsString = et_identifying_code.getText().toString().trim();
		if (verfry(mPhone,password,passwordConfrim,smsString)) {
			mIsSubmit = false;
			register(mPhone, passwordConfrim);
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

	/*
	 * 防止按钮响应多次
	 */
		public static class Utils {
		private static long lastClickTime;

		/**
		 * Returns true when fewer than 30000 ms have passed since the last accepted call.
		 * Otherwise it records the current time and returns false. lastClickTime starts at 0, so
		 * the first call returns false. The method is synchronized on the class so concurrent
		 * callers read and update lastClickTime one at a time.
		 */
		public static synchronized boolean isFastClick() {
			boolean flag = true;
			long time = System.currentTimeMillis();
			if (time - lastClickTime < 30000) {
				flag = true;
			} else {
				lastClickTime = time;
				flag = false;
			}
			return flag;
		}

	}

	/**
	 * Drives the code button: the button stays disabled and shows the remaining seconds until the
	 * timer ends, then becomes clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Clears the seconds text, makes the button clickable again and restores the msgcode
			// background so a new code can be requested.
			msg_code.setText("");
			msg_code.setClickable(true);
			msg_code.setBackgroundResource((com.ixbetia.R.drawable.msgcode));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick disables the button and shows the whole seconds left; for example, 42500
			// ms shows "42".
			msg_code.setBackgroundResource((com.ixbetia.R.drawable.msginput));
			msg_code.setWidth(80);
			msg_code.setClickable(false);
			msg_code.setText(millisUntilFinished / 1000 + "");
		}
	}

	/**
	 * Handles the back icon, which finishes the activity, and the register area, which marks a
	 * pending submit and runs isSubmit. Each of these views gets its own instance.
	 */
	public class MultipleClickProcess implements View.OnClickListener {
		private boolean flag = true;

		private  synchronized void setFlag() {
			flag = false;
		}

		private class TimeThread extends Thread{
			@Override
			public void run() {
				try {
					Thread.sleep(30000);
					flag = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onClick(View v) {
			final String userPhone = mEditPhone.getText().toString().trim();

			switch (v.getId()) {
				case com.ixbetia.R.id.iv_back:
				finish();
				break;
			case com.ixbetia.R.id.rl_btn_regist:
				mIsSubmit = true;
				isSubmit();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The SMSSDK result is read from the message fields filled in afterEvent.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
				// result为-1表示成功
				if (result == -1) {
					// On success for a submit or get-code event, isSubmit runs again only while a
					// submit is still pending.
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE
							|| event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						if (mIsSubmit) {
							isSubmit();
						}
					}

				} else {
				((Throwable) data).printStackTrace();
				int resId = R.getStringRes(RegisterActivity.this,
						"smssdk_network_error");
				showShortToast(getString(com.ixbetia.R.string.vifacation_number_err));
				if (resId > 0) {
					showShortToast(getString(com.ixbetia.R.string.net_err));

				}
			}
		}
	};

}
