/*
 * Shows the app's about screen: the installed version name, vertical labels drawn in the Mongolian
 * font, and entries for update check, sharing, contact and three promotional images. onCreate
 * loads the font before initRes so each TextViewVertical receives it before its text is set. Every
 * tap goes to onClick, which finishes, starts an update check, shares the app, opens
 * SettingContactActivity, or hands a download link to whatever app handles web URIs.
 */
package com.ixbetia.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbetia.R;
import com.ixbetia.util.CommonUtils;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.ShareManager;
import com.ixbetia.util.SysApplication;
import com.ixbetia.util.UpdateManager;
import com.ixbetia.widget.TextViewVertical;

/**
 * @classDescription:设置-关于
 */
public class SettingAboutActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back,propaganda_image_1,propaganda_image_2,propaganda_image_3;
    private RelativeLayout rl_refresh, rl_share_app, rl_contact_us;
    private TextViewVertical text_refresh, text_share_app, text_contact_us, text_evaluate, text_feedback;
    private TextView text_version_number;
    private String curVersion;
    private Typeface mFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_about);
        // Loaded before initRes because initRes passes mFont to every vertical label.
        mFont = MongolFont.getmongolFont(getBaseContext());
        initRes();
    }

    private void initRes() {
        iv_back = (ImageView) findViewById(R.id.iv_back);

        iv_back.setOnClickListener(this);

        try {
            // Reads versionName for this package; if the lookup throws, the exception is printed
            // and curVersion stays null, which TextView displays as empty text.
            curVersion = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        text_version_number = (TextView) findViewById(R.id.text_version_number);
        text_version_number.setText(curVersion);

        rl_refresh = (RelativeLayout) findViewById(R.id.rl_refresh);
        rl_refresh.setOnClickListener(this);
        rl_share_app = (RelativeLayout) findViewById(R.id.rl_share_app);
        rl_share_app.setOnClickListener(this);
        rl_contact_us = (RelativeLayout) findViewById(R.id.rl_contact_us);
        rl_contact_us.setOnClickListener(this);

        text_refresh=(TextViewVertical)findViewById(R.id.text_refresh);
        // On each vertical label the font is applied before the text.
        text_refresh.setFont(mFont);
        text_refresh.setText(getString(R.string.update_version));

        text_share_app=(TextViewVertical)findViewById(R.id.text_share_app);
        text_share_app.setFont(mFont);
        text_share_app.setText(getString(R.string.Music_share));

        text_contact_us=(TextViewVertical)findViewById(R.id.text_contact_us);
        text_contact_us.setFont(mFont);
        text_contact_us.setText(getString(R.string.contact_us));
        propaganda_image_1= (ImageView) findViewById(R.id.propaganda_image_1);
        propaganda_image_1.setOnClickListener(this);
        propaganda_image_2= (ImageView) findViewById(R.id.propaganda_image_2);
        propaganda_image_2.setOnClickListener(this);
        propaganda_image_3= (ImageView) findViewById(R.id.propaganda_image_3);
        propaganda_image_3.setOnClickListener(this);
        // Registers this activity with the SysApplication instance.
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_refresh://更新版本
                // Skips the loading dialog and the update check when CommonUtils.isFastDoubleClick
                // returns true.
                if(!CommonUtils.isFastDoubleClick()){
                    showLoadingDialog();
                    // The static updateFlag on MusicApplication is set to true before the check
                    // starts.
                    MusicApplication.updateFlag =true;
                    // A new UpdateManager is built on each accepted tap and given this activity.
                    UpdateManager updateManager=new UpdateManager(this);
                    updateManager.checkUpdate();
                }

                break;
            case R.id.rl_share_app:
                // setIsShareMv is set to false before ShareManager.shareApp runs.
                MusicApplication.getInstance().setIsShareMv(false);
                ShareManager.getInstance().shareApp(this);
                break;
            case R.id.rl_contact_us:
                Intent intent1 = new Intent(this, SettingContactActivity.class);
                startActivity(intent1);
                break;
            case R.id.propaganda_image_3:
                // ACTION_VIEW with an http URI hands the link to any app that handles web links;
                // startActivity throws ActivityNotFoundException if none does.
                Uri uri3= Uri.parse("http://downloads.example/phone_down/CN_MusicPlayer.apk");
                Intent it3 = new Intent(Intent.ACTION_VIEW, uri3);
                startActivity(it3);
                break;
            case R.id.propaganda_image_1:
                Uri uri1= Uri.parse("http://downloads.example/phone_down/Logo.apk");
                Intent it1 = new Intent(Intent.ACTION_VIEW, uri1);
                startActivity(it1);
                break;
            case R.id.propaganda_image_2:
                Uri uri2= Uri.parse("http://downloads.example/phone_down/HomePageAct.apk");
                Intent it2 = new Intent(Intent.ACTION_VIEW, uri2);
                startActivity(it2);
                break;
            // Other ids are ignored.
            default:
                break;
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
