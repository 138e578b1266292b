/*
 * Shows a two-button confirmation dialog whose title and OK action are chosen by the "From" intent
 * extra. "login" logs the user out, "update_Apk" and "upAppdate_Apk" each open a download dialog,
 * "playlist" or "history" report the choice back to the caller as a result, and "please_pay" opens
 * the payment activity. Cancel only closes the dialog. The class also holds a payment path: pay()
 * asks the server for an order number and, on success, payWeb() builds a payment URL with
 * buildPayLiveApi and opens it in the browser.
 */
package com.ixbetia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixbetia.R;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.util.StaticHttpClient;
import com.ixbetia.util.SysApplication;
import com.ixbetia.util.UpDateApp;
import com.ixbetia.util.UpdateManager;
import com.ixbetia.widget.TextViewVertical;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录的对话框及更新，退出等的对话框的实现的一个类
 */
public class DialogActivity extends BaseActivity {
    /**
     * Containers behind the OK and Cancel labels; r1 turns white when OK is tapped, r2 when Cancel
     * is.
     */
    private RelativeLayout r1, r2;
    int color;
    private TextViewVertical dialog_title, dialog_ok, dialog_cancle;
    private SharePersistent mSharePersistent;
    private AsyncHttpClient mHttpClient;
    private String orderNum;
    /**
     * Price sent by pay() and payWeb(); String.valueOf turns 6f into "6.0".
     */
    private float memberString = 6;
    private String videoId = "";
    /**
     * Set to 1 by payWeb() once the payment page has been launched.
     */
    private int flag = 0;

    private String userId = "";

    /**
     * Value of the "From" extra; every comparison against it ignores case, so "Login" still takes
     * the login branch.
     */
    private String from;
    private Context mContext;
    private Typeface mFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_judge_dialog);
        // The application context is used for every preference write made through mContext.
        mContext = getApplication();
        SysApplication.getInstance().addActivity(this);
        mSharePersistent = SharePersistent.getInstance();
        mFont = MongolFont.getmongolFont(DialogActivity.this);
        color = Color.WHITE;
        // videoid and userid are read only by the please_pay branch and by pay().
        from = getIntent().getStringExtra("From");
        videoId = getIntent().getStringExtra("videoid");
        userId = getIntent().getStringExtra("userid");
        r1 = (RelativeLayout) findViewById(R.id.r1);
        r2 = (RelativeLayout) findViewById(R.id.r2);
        dialog_title = (TextViewVertical) findViewById(R.id.dialog_judge);
        dialog_ok = (TextViewVertical) findViewById(R.id.dialog_ok);
        dialog_cancle = (TextViewVertical) findViewById(R.id.dialog_cancle);
        dialog_title.setFont(mFont);
        dialog_title.setTextColor(Color.BLACK);
        dialog_ok.setFont(mFont);
        dialog_ok.setTextColor(Color.BLACK);
        dialog_cancle.setFont(mFont);
        dialog_cancle.setTextColor(Color.BLACK);
        // A From value matching none of these keeps the layout's own title text, while the buttons
        // are still labelled OK and Cancel.
        if (from.equalsIgnoreCase("login")) {
            dialog_title.setText(getString(R.string.user_exit_content));
        } else if(from.equalsIgnoreCase("update_Apk")){
            dialog_title.setText(getString(R.string.update_judge));
        }else if(from.equalsIgnoreCase("upAppdate_Apk")){
            dialog_title.setText(getString(R.string.updateapp));
        }else if (from.equalsIgnoreCase("playlist") || from.equalsIgnoreCase("history")){
            dialog_title.setText(getString(R.string.is_delete_all_list));
        } else if (from.equalsIgnoreCase("please_pay")){
            dialog_title.setText(getString(R.string.please_login));
        }
        dialog_ok.setText(getString(R.string.app_ok));
        dialog_cancle.setText(getString(R.string.app_cancel));
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                r1.setBackgroundColor(color);
                if (from.equalsIgnoreCase("login")) {
                    // finish() only schedules the close, so the preference writes and exit() below
                    // still run, including its toast.
                    finish();
                    // Overwrites the stored video and user id entries with placeholder strings,
                    // and sets key "0" to "0".
                    mSharePersistent.putString(mContext, "videoid", "liveid");
                    mSharePersistent.putString(mContext, "userid", "userid");
                    mSharePersistent.putString(mContext, "0", "0");
                    exit();
                } else if(from.equalsIgnoreCase("update_Apk")){
                    finish();
                    UpdateManager.showDownloadDialog();
                }else if(from.equalsIgnoreCase("upAppdate_Apk")){
                    finish();
                    UpDateApp.showDownloadDialog();
                }else if(from.equalsIgnoreCase("playlist") || from.equalsIgnoreCase("history")){
                    // The caller, which must have used startActivityForResult, receives RESULT_OK
                    // and can go ahead with clearing the whole list.
                    setResult(RESULT_OK);
                    finish();
                }else if(from.equalsIgnoreCase("please_pay")){
                    // Hands the video and user ids on to the payment screen, then closes the
                    // dialog.
                    Intent intent = new Intent(DialogActivity.this, WXTestPayActivity.class);
                    intent.putExtra("videoid", videoId);
                    intent.putExtra("userid", userId);
                    startActivity(intent);
                    finish();
                }
            }
        });

        dialog_cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                r2.setBackgroundColor(color);
                // Playlist and history callers get an explicit RESULT_CANCELED. Other callers only
                // see the dialog close, and a caller waiting for a result still gets
                // RESULT_CANCELED because that is the default result.
                if(from.equalsIgnoreCase("playlist") || from.equalsIgnoreCase("history")){
                    setResult(RESULT_CANCELED);
                    finish();
                }else {
                    finish();
                }
            }
        });


    }

    // 退出
    private void exit() {
        // Logout marks the user as logged out with "n". Unless RemPassword is true (it defaults to
        // false when unset), it also blanks the saved phone and password.
        mSharePersistent.putString(this, "user_logflag", "n");
        if (!mSharePersistent.getBoolean(this, "RemPassword", false)) {
            // 没有记住密码
            mSharePersistent.putString(this, "Phone", "");
            mSharePersistent.putString(this, "Password", "");
        }
        showShortToast(R.string.exit_success);
    }

    /**
     * Requests an order number for the logged-in user, the video id and the price; a usable
     * response leads on to payWeb().
     */
    private void pay() {
        ApiBuildMap map = new ApiBuildMap("Play_live_Pay");
        String loginUserId = mSharePersistent.getString(mContext, "UserId", "");
        String price = String.valueOf(memberString);
        map.put("userId", loginUserId);
        map.put("price", price);
        map.put("liveid", videoId);
        String url = ApiUtils
                .buildApi(
                        map,
                        "http://appapi.musicservice.example/api/momusic/getInfo/live_pay.do?");
        StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Failures go only to the base handler, so the user gets no message.
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                try {
                    JSONObject jsonObject = EncryptionUtil
                            .parseResponse(responseString);
                    // State "0" stops here. Any other state also needs a non-empty "num", which
                    // becomes orderNum. A missing key throws JSONException, which is caught and
                    // printed.
                    String state = jsonObject.getString("state");
                    if (state.equals("0")) {
                        return;
                    } else {
                        String num = jsonObject.getString("num");
                        orderNum = num;
                        if (orderNum.equals(""))
                            return;
                        payWeb();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 打开浏览器进行支付
    private void payWeb() {
        // Builds the payment page request from the order number set by pay(), the same price, the
        // saved phone as user name and a fixed subject. It then opens the page with an ACTION_VIEW
        // intent, so the browser or another handler shows it.
        ApiBuildMap map = new ApiBuildMap("Update_Vip");
        String sellerEmail = "seller@musicservice.example";
        String orderId = orderNum;
        String price = String.valueOf(memberString);
        String userName = mSharePersistent.getString(mContext, "Phone", "");
        String subject = "直播视频付费";
        map.put("seller_email", sellerEmail);
        map.put("orderFromid", orderId);
        map.put("price", price);
        map.put("username", userName);
        map.put("subject", subject);
        String url = buildPayLiveApi(map);
        flag = 1;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);

    }

    /**
     * Joins the map's parameters onto the fixed payment page address through ApiUtils.buildApi.
     */
    public static String buildPayLiveApi(ApiBuildMap map) {
        String baseUrl = "http://www.musicservice.example/Pay_Live_Interfaces/payWap.aspx";
        return ApiUtils.buildApi(map, baseUrl);
    }

}
