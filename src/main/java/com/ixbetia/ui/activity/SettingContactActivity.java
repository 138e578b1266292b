/*
 * Shows a fixed contact screen: a title and five label views (phone, email, WeChat, website,
 * Weibo), each paired with a second view that holds the matching value string. All text is filled
 * once from string resources during creation, and the activity adds itself to SysApplication's
 * list. The back arrow is the only view given the click handler, and that handler closes the
 * screen.
 */
package com.ixbetia.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixbetia.R;
import com.ixbetia.util.MongolFont;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.TextViewVertical;

public class SettingContactActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private Typeface mFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_contact);
        // The typeface is loaded before initRes because every setFont call there reads mFont;
        // calling initRes first would hand the views a null field.
        mFont = MongolFont.getmongolFont(this);
        initRes();
    }

    private void initRes() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        TextViewVertical title = (TextViewVertical) findViewById(R.id.tvv_title);
        title.setFont(mFont);
        title.setText(getString(R.string.contact_us));
        TextViewVertical text_phone = (TextViewVertical) findViewById(R.id.text_phone);
        TextViewVertical text_email = (TextViewVertical) findViewById(R.id.text_email);
        TextViewVertical text_weixin = (TextViewVertical) findViewById(R.id.text_weixin);
        TextViewVertical text_website = (TextViewVertical) findViewById(R.id.text_website);
        TextViewVertical text_weibo = (TextViewVertical) findViewById(R.id.text_weibo);

        // The views ending in 2 hold the actual contact values, while the views above hold their
        // captions.
        TextViewVertical text_phone2 = (TextViewVertical) findViewById(R.id.text_phone2);
        TextViewVertical text_email2 = (TextViewVertical) findViewById(R.id.text_email2);
        TextViewVertical text_weixin2 = (TextViewVertical) findViewById(R.id.text_weixin2);
        TextViewVertical text_website2 = (TextViewVertical) findViewById(R.id.text_website2);
        TextViewVertical text_weibo2 = (TextViewVertical) findViewById(R.id.text_weibo2);

        text_phone.setFont(mFont);
        text_email.setFont(mFont);
        text_weixin.setFont(mFont);
        text_website.setFont(mFont);
        text_weibo.setFont(mFont);

        text_phone.setText(getString(R.string.service_tel));
        text_email.setText(getString(R.string.service_email));
        text_weixin.setText(getString(R.string.cnt_wechat));
        text_website.setText(getString(R.string.cnt_website));
        text_weibo.setText(getString(R.string.microblog));

        // The value views get no setFont call, so unlike the labels they keep whatever typeface
        // the layout or widget gives them.
        text_phone2.setText(getString(R.string.service_tel2));
        text_email2.setText(getString(R.string.service_email2));
        text_weixin2.setText(getString(R.string.cnt_wechat2));
        text_website2.setText(getString(R.string.cnt_website2));
        text_weibo2.setText(getString(R.string.microblog2));

        // Adds this screen to the activity list held by SysApplication.
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        // Any click finishes the activity without checking the view, which works only because
        // iv_back is the sole view registered with this listener.
        finish();
    }
}
