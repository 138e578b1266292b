/*
 * Collects a feedback message and an optional contact from two text fields and sends them to the
 * feedback API. A submit click rejects an empty message and, for a logged-in user with no contact,
 * substitutes the stored phone number. subData then checks the network state, builds the request
 * with the app version, and shows a loading dialog until the reply arrives. A success state in the
 * decoded reply closes the screen; any other reply or a request failure keeps the form open with a
 * network error toast.
 */
package com.ixbetia.ui.activity;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixbetia.R;
import com.ixbetia.config.Define;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.TextViewVertical;
import com.ixbetia.widget.VerticalTextView;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class SettingFeedbackActivity extends BaseActivity implements View.OnClickListener {

    private VerticalTextView btnSubmit;
    private EditText mContent, mContact;
    /**
     * Shared client taken from MusicApplication in onCreate; subData depends on it being set
     * before any submit click.
     */
    private AsyncHttpClient httpClient = null;
    private Typeface mFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback);
        httpClient = MusicApplication.getInstance().getHttpClient();
        mFont = MongolFont.getmongolFont(this);
        initRes();
    }

    private void initRes() {

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        TextViewVertical title = (TextViewVertical) findViewById(R.id.tvv_title);
        title.setFont(mFont);
        title.setText(getString(R.string.feedback));

        // The submit button and the back arrow both use this activity's onClick, which tells them
        // apart by view id.
        btnSubmit = (VerticalTextView) findViewById(R.id.FD_submit);
        btnSubmit.setText(getString(R.string.feedback_commit));
        btnSubmit.setOnClickListener(this);
        mContent = (EditText) findViewById(R.id.FD_content);
        mContact = (EditText) findViewById(R.id.FD_contact);
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.FD_submit:
                // The message is sent as typed, while the contact is trimmed before the emptiness
                // check below.
                String content = mContent.getText().toString();
                String contact = mContact.getText().toString().trim();
                if (content == null || content.equals("")) {
                    showShortToast(R.string.please_enter_the_content);
                } else {
                    // The contact is replaced only when it is empty and the user is logged in,
                    // using the saved "Phone" value, which falls back to "0" if nothing is stored.
                    // A logged-out user with no contact submits an empty string.
                    if ((contact == null || contact.equals("")) && MusicApplication
                            .checkLogin(this)) {
                        contact = SharePersistent.getInstance().getString(this, "Phone",
                                "0");
                    }
                    subData(content, contact);
                }
                break;
        }
    }

    private void subData(String FBcontent, String FBcontact) {
        // With no network the request is skipped, so no dialog is shown and the form stays as it
        // is.
        if (MusicApplication.CURRENT_NET_STATE == Define.NetWorkState.NONE) {
            showLongToast(R.string.net_err);
        } else {
            ApiBuildMap map = new ApiBuildMap("feedback_back");
            String url = ApiUtils.buildApi(map);
            RequestParams params = new RequestParams();
            params.put("phone", FBcontact);
            params.put("message", FBcontent);
            params.put("languageid", "0");
            // If the package lookup fails, the exception is only printed and curVersion stays null
            // when it goes into the params.
            String curVersion = null;
            try {
                curVersion = getPackageManager().getPackageInfo(getPackageName(), PackageManager
                        .GET_CONFIGURATIONS).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            params.put("version", curVersion);
            // Both the success callback and the failure callbacks dismiss this dialog, so every
            // reply path closes it.
            showLoadingDialog(R.string.setting_feedback_submitting);
            httpClient.get(url, params, new JsonHttpResponseHandler(false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    dismissLoadingDialog();
                    // parseResponse decodes the raw response text. A null result, or a state other
                    // than Define.RESULT_SUCCESS, gets the same toast as a network failure and
                    // leaves the screen open.
                    JSONObject result = EncryptionUtil.parseResponse(responseString);
                    if (result != null && Define.RESULT_SUCCESS.equals(result.optString(Define.RESULT_STATE))) {
                        showShortToast(R.string.feedback_success);
                        finish();
                    } else {
                        showShortToast(R.string.net_err);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                        Throwable throwable) {
                    dismissLoadingDialog();
                    showShortToast(R.string.net_err);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // The JSON-body failure variant forwards to the string variant, so both
                    // failure paths dismiss the dialog and show the same toast.
                    onFailure(statusCode, headers, (String) null, throwable);
                }
            });
        }
    }
}
