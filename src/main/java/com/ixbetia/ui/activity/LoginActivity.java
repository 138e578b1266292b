/*
 * Logs a user in by phone number and password against a remote users API, stores the outcome and
 * optionally the password in SharePersistent, and links to registration and password retrieval.
 * onCreate reads the remembered-password flag and the optional Flag and Music extras, fills the
 * form in initRes, and only then attaches the checkbox listener. A tap on the login tile runs
 * loginRequire, which validates the fields and calls login. The response handler stores the
 * session values, then either returns BACK_CODE_LOGIN to the caller or calls downLoadMethod with
 * the passed Music, depending on Flag.
 */
package com.ixbetia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixbetia.R;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.LoginInfo;
import com.ixbetia.model.Music;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.InfoUtil;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.util.StaticHttpClient;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.VerticalTextView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements android.view.View.OnClickListener {

	public static final String TAG = "LoginActivity";
	public static final int BACK_CODE_LOGIN = 1002;
	public static final int BACK_CODE_MUSICONACTIONCLICKLISTENER = 1003;
	/**
	 * Preference keys read and written by initRes, the checkbox listener, login and
	 * onActivityResult. Several of these rewrite the phone and password entries, so the last
	 * writer wins.
	 */
	private static String remPasswordKey = "RemPassword";
	private static String userPhoneKey = "Phone";
	private static String userPasswordKey = "Password";
	/** 用户名输入框 */
	private EditText mEditUserPhone;
	/** 密码输入框 */
	private EditText mEditPassword;
	/** 记住密码复选框 */
	private CheckBox mChRemPassword;
	private VerticalTextView mRemberPassWord;
	/** 登录按钮 */
	private VerticalTextView mBtnLogin;
	/** 注册按钮 */
	private VerticalTextView mBtnRegister;

	private Context mContext;
	private SharePersistent mSharePersistent;
	/** 传递的flag判断登录 */
	private String down_flag;
	/** 网络请求类*/
	private AsyncHttpClient httpClient = null;
	private ImageView iv_back;
	/**
	 * Remembered-password flag as read at startup; it is only used to decide the prefill in
	 * initRes.
	 */
	private Boolean mRememberPassword=false;
	private RelativeLayout mTitle;
	private List<LoginInfo> loginInfo=null;
	private Typeface mFont;
	private Music music;
	private RelativeLayout loginBtn_rl;
	private RelativeLayout registerBtn_rl;
    private RelativeLayout retrieve_password_rl;
	VerticalTextView retrieve_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		setContentView(R.layout.activity_login);
		mFont=MongolFont.getmongolFont(getBaseContext());
		mSharePersistent = SharePersistent.getInstance();
		mRememberPassword = mSharePersistent.getBoolean(this.mContext,remPasswordKey, false);
		// 获取传递过来的flag值，
		Bundle bundle = getIntent().getExtras();
		// Extras are optional. With none, down_flag stays null, and a successful login ends with
		// setResult(BACK_CODE_LOGIN).
		if (bundle != null) {
			down_flag = bundle.getString("Flag");
			music= (Music) bundle.getParcelable("Music");
		}
		initRes();
	
		// The listener is attached after initRes on purpose. If it were attached earlier and the
		// box started unchecked, initRes's setChecked(true) would fire it while both fields are
		// still empty, overwriting the saved phone and password with empty strings.
		mChRemPassword.setOnCheckedChangeListener(new myOnCheckedChanged());
		httpClient = MusicApplication.getInstance().getHttpClient();
	}

	private void initRes() {

		// 返回
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		mTitle = (RelativeLayout) findViewById(R.id.header_lay);
		mTitle.getBackground().setAlpha(
				getResources().getInteger(R.integer.title_alpha));
		mEditPassword = (EditText) findViewById(R.id.et_password);
		mEditUserPhone = (EditText) findViewById(R.id.et_userphone);
		mChRemPassword = (CheckBox) findViewById(R.id.ch_RemPassword);
		mRemberPassWord = (VerticalTextView) findViewById(R.id.ch_remember_password);
		retrieve_password = (VerticalTextView) findViewById(R.id.retrieve_password);
		retrieve_password.setText(getString(R.string.retrieve_password_text));
		mRemberPassWord.setText(getString(R.string.remberPass));
		mRemberPassWord.setTextColor(mContext.getResources().getColor(R.color.mainmenu_textcolor));
		mBtnLogin = (VerticalTextView) findViewById(R.id.loginBtn);
		mBtnLogin.setText(getString(R.string.login));
		mBtnRegister = (VerticalTextView) findViewById(R.id.registerBtn);
		mBtnRegister.setText(getString(R.string.register_new_user));
		loginBtn_rl=(RelativeLayout)findViewById(R.id.loginBtn_rl);
		loginBtn_rl.setOnClickListener(new myOnClick());
		registerBtn_rl=(RelativeLayout)findViewById(R.id.registerBtn_rl);
		registerBtn_rl.setOnClickListener(new myOnClick());

        retrieve_password_rl=(RelativeLayout)findViewById(R.id.retrieve_password_rl);
        retrieve_password_rl.setOnClickListener(this);

		VerticalTextView txt_username = (VerticalTextView) findViewById(R.id.text_usernumber);
		txt_username.setText(getString(R.string.phone_number));
		txt_username.setTextColor(mContext.getResources().getColor(R.color.mainmenu_textcolor));
		VerticalTextView txt_password = (VerticalTextView) findViewById(R.id.text_password);
		txt_password.setText(getString(R.string.password_text));
		txt_password.setTextColor(mContext.getResources().getColor(R.color.mainmenu_textcolor));
		// Prefills phone and password only when the user chose to remember them; a key that was
		// never written gives an empty string.
		if (mRememberPassword) {
			mChRemPassword.setChecked(mRememberPassword);
			mEditUserPhone.setText(mSharePersistent.getString(mContext, userPhoneKey,""));
			mEditPassword.setText(mSharePersistent.getString(mContext, userPasswordKey,""));
		}else{
			mChRemPassword.setChecked(mRememberPassword);
			mEditUserPhone.setText("");
			mEditPassword.setText("");
		}
		loginInfo=new ArrayList<LoginInfo>();
		SysApplication.getInstance().addActivity(this);
	}

	class myOnClick implements android.view.View.OnClickListener{

		public void onClick(View v) {

			switch(v.getId()){
				case R.id.loginBtn_rl:
					try {
						// Exceptions thrown while validating or starting the request are logged
						// through InfoUtil instead of reaching the click dispatch.
						loginRequire();
					}catch (Exception e){
						InfoUtil.setException(TAG,"loginRequire()", e.getMessage());
					}
					break;
				case R.id.registerBtn_rl:
					// 注册
					Intent intent = new Intent(LoginActivity.this,
							RegisterActivity.class);
					// When registration returns, onActivityResult refills the fields from stored
					// values, whatever the result.
					startActivityForResult(intent, BACK_CODE_LOGIN);
					break;
			}
		}
	}

	/**
	 * 验证，登录操作
	 * @throws Exception 
	 */
	private void loginRequire() throws Exception {
		// 提交请求之前进行验证
		String phone = mEditUserPhone.getText().toString().trim();
		String password = mEditPassword.getText().toString().trim();
		// Validation order is empty phone, then any length other than 11, then empty password. For
		// example, phone "12345" shows log_name_error even if the password is also empty. Unlike
		// InputPhoneActivity, this does not check that the phone is all digits.
		if (phone.equals("")) {
			showShortToast(R.string.log_name_int);
		} else if (phone.length() < 11 || phone.length() > 11) {
			showShortToast(R.string.log_name_error);
		} else if (password.equals("")) {
			showShortToast(R.string.log_passed_int);
		} else{
			// The loading dialog opened here is dismissed at the start of every callback in login,
			// on success and on failure.
			showLoadingDialog();
			login(phone, password);
		}

	}
	/**
	 * @Description:登录对服务器请求
	 * @param Phone
	 * @param password
	 */

	private void login(final String Phone, final String password) {
		// The parameters go into an ApiBuildMap named Active_Entry_new, and ApiUtils.buildApi
		// turns it into the GET URL; the password travels as the pass parameter.
		ApiBuildMap map=new ApiBuildMap("Active_Entry_new");
		map.put("phone",Phone);
		map.put("pass",password);
		String url= ApiUtils.buildApi(map,"http://api.example/api/momusic/getInfo/users.do?");
		// The String overload of onSuccess is the one used, because the raw body goes through
		// EncryptionUtil.parseResponse before it is read as JSON.
		StaticHttpClient.get(url,null, new JsonHttpResponseHandler(false) {
			private LoginInfo info;
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				super.onSuccess(statusCode, headers, responseString);
				dismissLoadingDialog();
				try {
					JSONObject response= EncryptionUtil.parseResponse(responseString);
					Log.d("登录",response.toString());
					info= ApiUtils.getLoginReturnMsg(response);
					// A state of "1" means success; any other state shows the server's msg text.
					if (response.getString("state").equals("1")){
						String userId = info.getUserId();
						showShortToast(R.string.login_success);
						// The login flag, phone and UserId are saved on every successful login.
						// The password is saved only when the box is ticked; otherwise it is
						// overwritten with an empty string.
						mSharePersistent.putString(mContext,"user_logflag", "y");
						mSharePersistent.putString(mContext,userPhoneKey, Phone);
						mSharePersistent.putString(mContext,"UserId", userId);
						if (mChRemPassword.isChecked()) {
							mSharePersistent.putBoolean(mContext,remPasswordKey, mChRemPassword.isChecked());
							mSharePersistent.putString(mContext,userPasswordKey, password);
						}else{
							mSharePersistent.putBoolean(mContext,remPasswordKey, mChRemPassword.isChecked());
							mSharePersistent.putString(mContext,userPasswordKey,"");
						}
						// With no Flag, the caller gets BACK_CODE_LOGIN as the result code. With
						// "downTologin", the passed Music goes to downLoadMethod. Any other Flag
						// value leaves this screen open after the toast.
						if(down_flag == null){
							setResult(BACK_CODE_LOGIN);
							finish();
						}else if(down_flag.equals("downTologin")){
								downLoadMethod(music);
								finish();
						}
					}else{
						showShortToast(response.getString("msg"));
					}

				} catch (Exception e) {
					// an answer that is not the server's own format leaves response null
					e.printStackTrace();
					showShortToast(R.string.net_err);
				}

			}

			// Both failure overloads behave the same, so whichever one the client library calls,
			// the dialog is closed and a network-error toast is shown.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				dismissLoadingDialog();
				showShortToast(R.string.net_err);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissLoadingDialog();
				showShortToast(R.string.net_err);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads both fields from storage after any returning activity, without looking at
		// requestCode or resultCode.
		mEditUserPhone.setText(mSharePersistent.getString(mContext,userPhoneKey, ""));
		mEditPassword.setText(mSharePersistent.getString(mContext,userPasswordKey, ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
            case R.id.retrieve_password_rl:
                Intent intent=new Intent(LoginActivity.this,InputPhoneActivity.class);
                startActivity(intent);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/** CheckBox事件处理器，响应CheckBox点击事件 */
	class myOnCheckedChanged implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Toggling the box writes to storage straight away. Ticking saves the current phone
			// and password text; unticking blanks both stored values, and the next startup prefill
			// sees that state.
			String phone = mEditUserPhone.getText().toString().trim();
			String password = mEditPassword.getText().toString().trim();
			if (mChRemPassword.isChecked()) {
				mSharePersistent.putBoolean(mContext,remPasswordKey, mChRemPassword.isChecked());
				mSharePersistent.putString(mContext,userPhoneKey, phone);
				mSharePersistent.putString(mContext,userPasswordKey, password);

			}else{
				mSharePersistent.putBoolean(mContext,remPasswordKey, mChRemPassword.isChecked());
				mSharePersistent.putString(mContext,userPhoneKey, "");
				mSharePersistent.putString(mContext,userPasswordKey, "");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}
}
