/*
 * Sets up the keyword search screen. It labels the vertical text views from string resources,
 * opens HelpActivity from the help icon, finishes on back, and shows a KeyboardUtil keyboard
 * whenever the edit field is touched. initView has to run before the listeners are attached in
 * onCreate, because it is what looks up help, edit and iv_back.
 */
package com.ixbetia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixbetia.R;
import com.ixbetia.util.KeyboardUtil;
import com.ixbetia.widget.VerticalTextView;

public class KeywordSearchActivity extends BaseActivity {

    private VerticalTextView search_all_bite_title;
    private Context ctx;
    private Activity act;
    private VerticalTextView edit;

    private VerticalTextView change_1;
    private VerticalTextView change_2;
    private VerticalTextView tvv_song;
    private VerticalTextView tvv_singer;
    private VerticalTextView tvv_album;
    private VerticalTextView text_search;
    ImageView help;
    ImageView iv_back;

    /**
     * Counts touch events on the edit field. Each new KeyboardUtil receives the value as it stood
     * before that event: 0 on the first, 1 on the second, and so on.
     */
    int count = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyword_search);
        // ctx and act both refer to this activity; KeyboardUtil takes it in both roles.
        ctx = this;
        act = this;
        initView();


        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(KeywordSearchActivity.this, HelpActivity.class);
                startActivity(i);
            }
        });
        edit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A fresh KeyboardUtil is built for every touch event delivered here, each one
                // getting the current count.
                KeyboardUtil kutil = new KeyboardUtil(act, ctx, edit, change_1, change_2, count);
                kutil.showKeyboard();
                //实现软键盘的自动切换的核心代码
                count++;
                // Returning false leaves the event unconsumed, so the field's own touch handling
                // still runs.
                return false;
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initView() {
        search_all_bite_title=(VerticalTextView) this.findViewById(R.id.search_all_bite_title);
        search_all_bite_title.setText(getString(R.string.search_all_byte_title));
        edit = (VerticalTextView) this.findViewById(R.id.edit1);
        change_1 = (VerticalTextView) this.findViewById(R.id.change_type_1);
        change_2 = (VerticalTextView) this.findViewById(R.id.change_type_2);
        help = (ImageView) this.findViewById(R.id.help);
        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        // Adds a "|" after whatever text the layout gave the field.
        edit.append("|");
        tvv_song = (VerticalTextView) findViewById(R.id.tvv_song);
        tvv_singer = (VerticalTextView) findViewById(R.id.tvv_singer);
        tvv_album = (VerticalTextView) findViewById(R.id.tvv_album);
        text_search = (VerticalTextView) findViewById(R.id.search_text);
        tvv_song.setText(getString(R.string.song));
        tvv_singer.setText(getString(R.string.singer));
        tvv_album.setText(getString(R.string.album));
        text_search.setText(getString(R.string.search));

    }

}
