/*
 * Shows a small options dialog for one Music passed in the "music" extra, offering download, share
 * and collect. One listener class, myOnClick, dispatches on the tapped view's id. Download and
 * collect first check login; if that fails they show a toast and close. Share needs only the
 * music. Collect goes through songReccount, which sends the song to the server's collect endpoint
 * and toasts success or already-collected depending on the returned state.
 */
package com.ixbetia.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixbetia.R;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.Music;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.ShareManager;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.util.StaticHttpClient;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.TextViewVertical;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogFActivity extends BaseActivity {
    int color;
    private TextViewVertical dialog_download, dialog_share, dialog_join,
            dialog_collection;
    private Typeface mFont;
    String from;
    private Music music;
    private static AsyncHttpClient httpClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        // Fetches the application-wide HTTP client into a static field shared by all instances.
        httpClient = MusicApplication.getInstance().getHttpClient();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Moves the dialog window 200 pixels along y from where its gravity would place it.
        lp.y = 200;
        getWindow().setAttributes(lp);
        mFont = MongolFont.getmongolFont(getBaseContext());

        Bundle bundle = getIntent().getExtras();
        // Without extras, music stays null. Share then does nothing, and download and collect do
        // nothing once login passes, so the dialog stays open.
        if (bundle != null) {
            music = (Music) bundle.getSerializable("music");
            System.out.println("获取收藏列表的ID,music = " + music.getId());
        }
        initRes();
    }

    private void initRes() {
        dialog_download = (TextViewVertical) findViewById(R.id.txt_music_download);
        dialog_share = (TextViewVertical) findViewById(R.id.txt_music_share);
        dialog_collection = (TextViewVertical) findViewById(R.id.txt_music_collection);

        dialog_download.setFont(mFont);
        dialog_share.setFont(mFont);
        dialog_collection.setFont(mFont);
        dialog_download.setText(getString(R.string.Music_download));
        dialog_share.setText(getString(R.string.Music_share));
        dialog_collection.setText(getString(R.string.Music_collection));
        // Each view gets its own myOnClick instance, but the switch on view id makes all three
        // behave as one handler.
        dialog_download.setOnClickListener(new myOnClick());
        dialog_share.setOnClickListener(new myOnClick());
        dialog_collection.setOnClickListener(new myOnClick());
        SysApplication.getInstance().addActivity(this);
    }

    class myOnClick implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_music_download:  // 下载
                    // Download runs only when the user is logged in, a music is present and
                    // MainActivity.binder is set. If either of the last two is missing, the dialog
                    // stays open.
                    if (!MusicApplication.checkLogin(DialogFActivity.this)) {
                        showShortToast(R.string.please_login);
                        finish();
                        return;

                    } else if (music != null && MainActivity.binder != null) {
                        // downLoadMethod comes from the base class.
                        downLoadMethod(music);
                        finish();
                    }
                    break;
                case R.id.txt_music_share: // 分享
                    if (music != null) {
                        // Clears the MV-share flag in MusicApplication before handing the song to
                        // ShareManager, then closes.
                        MusicApplication.getInstance().setIsShareMv(false);
                        ShareManager.getInstance().shareMuisc(music, DialogFActivity.this);
                        finish();
                    }
                    break;
                case R.id.txt_music_collection: // 收藏
                    if (!MusicApplication.checkLogin(DialogFActivity.this)) {
                        showShortToast(R.string.please_login);
                        finish();
                        return;
                    } else {
                        String userid = SharePersistent.getInstance().getString(DialogFActivity.this, "UserId", "");
                        if (music != null) {
                            // The request is asynchronous, so finish() does not wait for it and
                            // the result toast arrives after the dialog has closed.
                            songReccount(userid, music.getId());
                            // 将选定的歌曲加入到收藏列表中
                            finish();
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Sends a collect request for musicid and userid, with typeid and identityid both fixed at
     * "1". State "1" shows the success toast; any other state is treated as already collected.
     */
    public void songReccount(String userid, final int musicid) {
        ApiBuildMap map = new ApiBuildMap("collectByPhone");
        map.put("id", String.valueOf(musicid));
        map.put("userid", userid);
        map.put("typeid", "1");
        map.put("identityid", "1");
        String url = ApiUtils
                .buildApi(
                        map,
                        "http://appapi.musicservice.example/api/momusic/getInfo/mycollect.do?");
        StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                dismissLoadingDialog();

                JSONObject jsonObject = EncryptionUtil
                        .parseResponse(responseString);
                // A missing "state" key throws JSONException, which is only printed.
                try {
                    String state = jsonObject.getString("state");
                    if (state.equals("1")) {
                        showShortToast(R.string.collect_success);
                    } else {
                        showShortToast(R.string.hascollect);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
