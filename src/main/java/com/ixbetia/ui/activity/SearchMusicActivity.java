/*
 * Presents a search screen where the user picks a search type (song, singer or album) and taps
 * on-screen key images to build the text shown in the `text` view, then taps the search layout to
 * open SearchDetailActivity. inint binds every view and makes this activity the click listener for
 * the keys, delete, search, the type labels and the keyword-search title, while the back image
 * uses the separate OnClickL listener. Typed text lives in mText, the value sent lives in
 * strselect, and typeid follows the checked radio button through onCheckedChanged. onClick handles
 * navigation and type labels first, then falls through to key handling and refreshes the displayed
 * text unless a type label returned early.
 */
package com.ixbetia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixbetia.R;
import com.ixbetia.util.SysApplication;
import com.ixbetia.widget.VerticalTextView;

/**
 * @classDescription:搜索首页
 */
public class SearchMusicActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Back button, wired to OnClickL rather than to this activity's onClick.
	 */
	private ImageView iv_back;
	/**
	 * On-screen key images, one per layout id; each routes to onClick, whose second switch maps
	 * the id to what it adds to mText.
	 */
	private ImageView keyA, keyB, keyD, keyE, keyEh, keyF, keyG, keyH, keyI, keyJ
			, keyK, keyL, keyLh, keyM, keyN, keyO1, keyO2, keyO3, keyO4, keyP, keyQ, keyQq,
			keyR, keyRh, keyS, keyT, keyW, keyX, keyY, keyZ, keyZh, keyZz;
	/**
	 * Tapping it empties mText, and onClick then redisplays the emptied text.
	 */
	private ImageView delete;

	private RadioButton btn_album;// 专辑
	private RadioButton btn_singer;// 歌手
	private RadioButton btn_song;// 歌曲
	/**
	 * Holds the three type radio buttons; its change events set typeid.
	 */
	private RadioGroup group;
	/**
	 * Tapping this layout submits the search with the current type.
	 */
	private LinearLayout search;

	/**
	 * Vertical labels: the three type labels mirror the radio buttons, `text` displays mText, and
	 * the others show fixed strings or open keyword search.
	 */
	VerticalTextView
			tvv_song, tvv_singer, tvv_album,
			search_text, text, search_begin_bite, search_all_bite_title;

	Editable edit = null;
	/**
	 * Text built from key presses and shown in `text`; it is checked after trimming before a
	 * search starts, and reset to empty after every search tap.
	 */
	String mText = "";
	/**
	 * Value passed to SearchDetailActivity under the "mtext" key; every key case resets it to
	 * empty.
	 */
	String strselect = "";
	/**
	 * Changed only by onCheckedChanged and passed on as the "ids" extra.
	 */
	private int typeid = 1;// 1歌曲2歌手3专辑

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_music);
		// Must run after setContentView, since every findViewById in inint looks up views in that
		// layout.
		inint();
	}

	/**
	 * 返回
	 */
	private View.OnClickListener OnClickL= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.iv_back:
					finish();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Looks up all views, sets the vertical label strings from resources and attaches click
	 * listeners, so it must run once before any tap can reach onClick.
	 */
	private void inint() {
		group = (RadioGroup) findViewById(R.id.radioGroup1);
		group.setOnCheckedChangeListener(this);
		btn_song = (RadioButton) findViewById(R.id.radio_song);
		btn_singer = (RadioButton) findViewById(R.id.radio_singer);
		btn_album = (RadioButton) findViewById(R.id.radio_album);
		search_text = (VerticalTextView) findViewById(R.id.search_text);
		search_text.setText(getString(R.string.search));

		search_begin_bite = (VerticalTextView) findViewById(R.id.search_begin_bite);
		search_begin_bite.setText(getString(R.string.search_begin_bite));

		search_all_bite_title = (VerticalTextView) findViewById(R.id.search_all_bite_title);
		search_all_bite_title.setText(getString(R.string.search_all_byte_title));

		// Left without initial text; onClick fills it with mText after each handled tap.
		text = (VerticalTextView) findViewById(R.id.text);

		tvv_song = (VerticalTextView) findViewById(R.id.tvv_song);
		tvv_song.setText(getString(R.string.song));
		tvv_song.setOnClickListener(this);
		tvv_singer = (VerticalTextView) findViewById(R.id.tvv_singer);
		tvv_singer.setText(getString(R.string.singer));
		tvv_singer.setOnClickListener(this);
		tvv_album = (VerticalTextView) findViewById(R.id.tvv_album);
		tvv_album.setText(getString(R.string.album));
		tvv_album.setOnClickListener(this);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(OnClickL);

		keyA = (ImageView) findViewById(R.id.a);
		keyE = (ImageView) findViewById(R.id.e);
		keyI = (ImageView) findViewById(R.id.i);
		keyO1 = (ImageView) findViewById(R.id.o1);
		keyO2 = (ImageView) findViewById(R.id.o2);
		keyO3 = (ImageView) findViewById(R.id.o3);
		keyO4 = (ImageView) findViewById(R.id.o4);
		keyN = (ImageView) findViewById(R.id.n);
		keyB = (ImageView) findViewById(R.id.b);
		keyP = (ImageView) findViewById(R.id.p);
		keyH = (ImageView) findViewById(R.id.h);
		keyG = (ImageView) findViewById(R.id.g);
		keyM = (ImageView) findViewById(R.id.m);
		keyL = (ImageView) findViewById(R.id.l);
		keyS = (ImageView) findViewById(R.id.s);
		keyX = (ImageView) findViewById(R.id.x);
		keyD = (ImageView) findViewById(R.id.d);
		keyT = (ImageView) findViewById(R.id.t);
		keyQ = (ImageView) findViewById(R.id.q);
		keyZ = (ImageView) findViewById(R.id.z);
		keyJ = (ImageView) findViewById(R.id.j);
		keyY = (ImageView) findViewById(R.id.y);
		keyR = (ImageView) findViewById(R.id.r);
		keyW = (ImageView) findViewById(R.id.w);
		keyF = (ImageView) findViewById(R.id.f);
		keyK = (ImageView) findViewById(R.id.k);
		keyEh = (ImageView) findViewById(R.id.eh);
		keyZz = (ImageView) findViewById(R.id.zz);
		keyZh = (ImageView) findViewById(R.id.zh);
		keyQq = (ImageView) findViewById(R.id.qq);
		keyRh = (ImageView) findViewById(R.id.rh);
		keyLh = (ImageView) findViewById(R.id.lh);

		delete = (ImageView) findViewById(R.id.delete);
		search = (LinearLayout) findViewById(R.id.search);

		search_all_bite_title.setOnClickListener(this);
		keyA.setOnClickListener(this);
		keyE.setOnClickListener(this);
		keyI.setOnClickListener(this);
		keyO1.setOnClickListener(this);
		keyO2.setOnClickListener(this);
		keyO3.setOnClickListener(this);
		keyO4.setOnClickListener(this);
		keyN.setOnClickListener(this);
		keyB.setOnClickListener(this);
		keyP.setOnClickListener(this);
		keyH.setOnClickListener(this);
		keyG.setOnClickListener(this);
		keyM.setOnClickListener(this);
		keyL.setOnClickListener(this);
		keyS.setOnClickListener(this);
		keyX.setOnClickListener(this);
		keyT.setOnClickListener(this);
		keyD.setOnClickListener(this);
		keyQ.setOnClickListener(this);
		keyZ.setOnClickListener(this);
		keyJ.setOnClickListener(this);
		keyY.setOnClickListener(this);
		keyR.setOnClickListener(this);
		keyK.setOnClickListener(this);
		keyW.setOnClickListener(this);
		keyF.setOnClickListener(this);
		keyEh.setOnClickListener(this);
		keyZz.setOnClickListener(this);
		keyZh.setOnClickListener(this);
		keyRh.setOnClickListener(this);
		keyLh.setOnClickListener(this);
		keyQq.setOnClickListener(this);

		delete.setOnClickListener(this);
		search.setOnClickListener(this);
		// Registers this activity with the SysApplication instance.
		SysApplication.getInstance().addActivity(this);

	}

	@Override
	public void onClick(View v) {
		// This first switch handles navigation and type selection; cases that break rather than
		// return continue into the key handling below.
		switch (v.getId()) {
			// Opens KeywordSearchActivity; control then still falls into the key handling, where
			// text of two characters or fewer is cleared.
			case R.id.search_all_bite_title:
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), KeywordSearchActivity.class);
				startActivity(intent);
				break;
			case R.id.search:
				// Blank or whitespace-only text, such as a single space, counts as empty and shows
				// a prompt instead of starting a search.
				if (mText.trim().isEmpty()) {
					showShortToast(R.string.please_input);
					// Keeps the search layout tappable after the rejected attempt.
					search.setClickable(true);
				} else {
					Intent intent1 = new Intent();
					intent1.setClass(getApplicationContext(), SearchDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("mtext", strselect);
					// typeid is 1, 2 or 3 from the checked radio button, staying 1 until the
					// selection changes.
					bundle.putInt("ids", typeid);
					bundle.putInt("", 0);
					intent1.putExtras(bundle);
					startActivity(intent1);
				}
				// Runs on both branches, so each search tap starts the next entry from empty.
				mText = "";
				break;
			case R.id.delete:
				// Empties the text; the key handling below then finds length 0 and the display is
				// cleared.
				mText = "";
				break;
			case R.id.tvv_song:
				// Checking the radio button fires onCheckedChanged, which updates typeid; the
				// early return skips the text refresh.
				btn_song.setChecked(true);
				return;
			case R.id.tvv_singer:
				btn_singer.setChecked(true);
				return;
			case R.id.tvv_album:
				btn_album.setChecked(true);
				return;
		}
		// Text of up to two characters is cleared before a key is applied, so a key press replaces
		// it rather than extending it; longer text would skip this block and leave the display
		// unchanged.
		if (mText.length() <= 2) {
			mText = "";
			switch (v.getId()) {
				// Each key case appends a single space to the cleared mText and empties strselect,
				// so after any key press mText is exactly one space, length 1.
				case R.id.eh:

					mText += "" + " ";
					strselect = "";
					break;
				case R.id.lh:

					mText += "" + " ";
					strselect = "";
					break;

				case R.id.zh:

					mText += "" + " ";
					strselect = "";
					break;
				case R.id.zz:

					mText += "" + " ";
					strselect = "";
					break;

				case R.id.a:

					mText += "" + " ";
					strselect = "";
					break;

				case R.id.e:

					mText += "" + " ";
					strselect = "";
					break;

				case R.id.i:


					mText += "" + " ";
					strselect = "";
					break;
				case R.id.o1:

					mText += "" + " ";
					strselect = "";
					break;
				case R.id.o2:

					mText += "" + " ";
					strselect = "";
					break;

				case R.id.o3:

					mText += "" + " ";
					strselect = "";
					break;
				case R.id.o4:

					mText += "" + " ";
					strselect = "";
					break;
				case R.id.b:

					mText += "" + " ";
					strselect = "";
					break;

				case R.id.n:

					mText += "" + " ";
					strselect = "";

					break;

				case R.id.p:

					mText += "" + " ";
					strselect = "";

					break;
				case R.id.h:

					mText += "" + " ";
					strselect = "";
					break;
				case R.id.g:

					mText += "" + " ";
					strselect = "";
					break;
				case R.id.m:

					mText += "" + " ";
					strselect = "";

					break;

				case R.id.l:

					mText += "" + " ";
					strselect = "";

					break;

				case R.id.s:

					mText += "" + " ";
					strselect = "";
					break;
				case R.id.x:

					mText += "" + " ";
					strselect = "";

					break;
				case R.id.d:

					mText += "" + " ";
					strselect = "";
					break;

				case R.id.t:

					mText += "" + " ";
					strselect = "";
					break;
				case R.id.q:

					mText += "" + " ";
					strselect = "";

					break;
				case R.id.z:

					mText += "" + " ";
					strselect = "";
					break;

				case R.id.j:

					mText += "" + " ";
					strselect = "";

					break;

				case R.id.y:

					mText += "" + " ";
					strselect = "";

					break;
				case R.id.r:

					mText += "" + " ";
					strselect = "";

					break;
				case R.id.w:

					mText += "" + " ";
					strselect = "";
					break;

				case R.id.k:

					mText += "" + " ";
					strselect = "";

					break;

				case R.id.f:

					mText += "" + " ";
					strselect = "";
					break;
				case R.id.qq:

					mText += "" + " ";
					strselect = "";
					break;
				case R.id.rh:

					mText += "" + " ";
					strselect = "";

					break;
				// Ids from the first switch, such as search or delete, land here and leave the
				// cleared text as it is.
				default:
					break;
			}
		}
		// Shows the current mText on every path that did not return early.
		text.setText(mText);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Compares checkedId against each button's id; an id matching none leaves typeid unchanged. It
	 * runs both when the user taps a radio button and when a type label checks one in onClick.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == btn_song.getId()) {
			typeid = 1;

		} else if (checkedId == btn_singer.getId()) {
			typeid = 2;

		} else if (checkedId == btn_album.getId()) {
			typeid = 3;

		}
	}

}
