/*
 * Collects a phone number and, once it is exactly 11 digits, opens RetrievePasswordActivity with
 * the number passed in the "tel" extra; the back arrow just finishes.
 */
package com.ixbetia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixbetia.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputPhoneActivity extends BaseActivity {
    private ImageView iv_back;
    private EditText mEditPhone;
    private Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone);
        mEditPhone = (EditText) findViewById(R.id.et_usersphone);
        btn_next = (Button) findViewById(R.id.btn_regist);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //下一步
                String username = mEditPhone.getText().toString().trim();
                //正则表达式判断手机号码
                Pattern p = Pattern.compile("^([0-9]{11})?$");
                // The pattern's optional group also matches an empty string, so the empty case
                // depends on the equals check below coming first.
                Matcher m = p.matcher(username);
                // The checks run in order, each with its own toast: empty input, then a length
                // other than 11, then the digit pattern. For example, "123" fails the length
                // check, while "1380013800a" passes the length check but fails the pattern.
                if (username.equals("")) {
                    showShortToast(getString(R.string.log_name_int));
                } else if ((username.length() <= 11 && username.length() >= 11)) {
                    if (!m.matches()) {
                        showShortToast(getString(R.string.phone_num_is_wrong));
                    } else {
                        Intent intent = new Intent(InputPhoneActivity.this, RetrievePasswordActivity.class);
                        intent.putExtra("tel", username);
                        startActivity(intent);
                    }
                } else {
                    showShortToast(getString(R.string.log_name_error));
                }
            }
        });
    }

}
