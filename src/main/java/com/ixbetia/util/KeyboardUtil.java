/*
 * Turns an on-screen KeyboardView into a three-layout text entry for a search screen, keeping its
 * own text buffers instead of using an input method. In layout mode 0, letter keys build a raw
 * buffer (temp1), and TTMWTransfer.transfer_MK converts it after every key into two candidates
 * shown in change_1 and change_2. Space, or a tap on a change_type view, commits a candidate into
 * the committed buffer (temp2), which is mirrored into edit_1. Mode 1 appends key text straight to
 * temp2, and mode 2 converts or inserts each key at once with no candidate step. The search view
 * sends the spaceless temp2 and the radio-selected typeid to SearchDetailActivity, then clears the
 * text.
 */
package com.ixbetia.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixbetia.R;
import com.ixbetia.ui.activity.BaseActivity;
import com.ixbetia.ui.activity.SearchDetailActivity;
import com.ixbetia.widget.VerticalTextView;

import edu.imu.TTMW.TTMWTransfer;

/**
 * The key listener, the change-type listener and the search click all share the string buffers
 * below, so a change to one path must keep temp1, temp2 and the candidate views consistent.
 */
public class KeyboardUtil implements RadioGroup.OnCheckedChangeListener {
	private Keyboard qwertyKeyboard;// 英文
	private Keyboard symbolsKeyboard;// 符号
	private Keyboard temdegKeyboard;
	private KeyboardView keyboardView;
	/**
	 * Selects the branch in onKey and must match the layout shown: 0 is qwertyKeyboard, 1 is
	 * symbolsKeyboard and 2 is temdegKeyboard. Every switch sets both together.
	 */
	public int keyboardMode = 0;
	public boolean isupper = false;
	VerticalTextView edit_1;// 显示
	/**
	 * Uncommitted input for the current word; its conversion feeds the candidates, and it is
	 * emptied whenever a candidate is committed.
	 */
	String temp1 = "";;// TTMW
	/**
	 * Committed text, rewritten into edit_1 after every key; the search click reads it and clears
	 * it.
	 */
	String temp2 = "";// 蒙古
	String firstCandidate = "";
	String secondCandidate = "";
	String temdeg = "";
	String mtext = "";
	VerticalTextView change_1, change_2;
	Context context;
	TTMWTransfer transfer;
	LinearLayout search;
	private RadioGroup group;
	private RadioButton btn_song;
	private RadioButton btn_singer;
	private RadioButton btn_album;
	private int typeid = 1;
	public int count;

	/**
	 * Looks up every view in act by id, so act must host keyboard_view, edit1, both change_type
	 * views, search and radioGroup1. ctx must be a BaseActivity, because an empty search casts it
	 * to show the toast.
	 */
	@SuppressLint("ResourceAsColor")
	public KeyboardUtil(Activity act, Context ctx, VerticalTextView edit,
			VerticalTextView change_1, VerticalTextView change_2, int count) {
		this.change_1 = change_1;
		this.change_2 = change_2;
		this.count = count;
		context = ctx;
		qwertyKeyboard = new Keyboard(ctx, R.xml.qwerty);
		symbolsKeyboard = new Keyboard(ctx, R.xml.symbols);
		temdegKeyboard = new Keyboard(ctx, R.xml.temdeg);
		keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
		VerticalTextView changeType1 = (VerticalTextView) act
				.findViewById(R.id.change_type_1);
		VerticalTextView changeType2 = (VerticalTextView) act
				.findViewById(R.id.change_type_2);
		edit_1 = (VerticalTextView) act.findViewById(R.id.edit1);
		// temp2 starts from edit_1's current text minus its last character, so "abcd" gives "abc";
		// Math.max keeps an empty field from calling substring(0, -1) and throwing.
		temp2 = edit_1.getText().toString();
		temp2 = temp2.substring(0, Math.max(0, temp2.length() - 1));
		keyboardView.setKeyboard(qwertyKeyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(listener);
		changeType1.setOnClickListener(changeTypeListener);
		changeType2.setOnClickListener(changeTypeListener);
		search = (LinearLayout) act.findViewById(R.id.search);
		/* 被选择是哪个视图时 */
		group = (RadioGroup) act.findViewById(R.id.radioGroup1);
		group.setOnCheckedChangeListener(this);
		/* 接着就声明RadioButton对象 */
		btn_song = (RadioButton) act.findViewById(R.id.radio_song);
		btn_singer = (RadioButton) act.findViewById(R.id.radio_singer);
		btn_album = (RadioButton) act.findViewById(R.id.radio_album);
		// Runs the listener once by hand so typeid reflects the button already checked in the
		// layout, not only later changes.
		onCheckedChanged(group, group.getCheckedRadioButtonId());
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trims the text, then removes every space, so "ab  c " becomes "abc"; a buffer of
				// only spaces counts as empty and shows the toast instead of searching.
				mtext = temp2.trim();
				mtext = mtext.replace(" ", "");
				if (mtext.length() < 1) {
					((BaseActivity) context)
							.showShortToast(R.string.please_input);
					search.setClickable(true);
				} else {
					Intent intent = new Intent();
					intent.setClass(context.getApplicationContext(),
							SearchDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("mtext", mtext);
					bundle.putInt("ids", typeid);
					bundle.putInt("", 1);
					intent.putExtras(bundle);
					context.startActivity(intent);
					
				}
				// 初始化所有变量
				mtext = "";
				// Runs on both branches, so the input is cleared after a search and after the
				// toast alike.
				temp2 = "";
				edit_1.setText("");

			}
		});
		

	}
	

	/**
	 * Commits a candidate by tap. change_type_1 takes firstCandidate whenever raw input is
	 * pending, and change_type_2 also needs a non-empty secondCandidate. Either case appends the
	 * word plus a space to temp2 and clears temp1 and both candidate views. The display is
	 * refreshed even when nothing was committed.
	 */
	private View.OnClickListener changeTypeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.change_type_1:
				if (temp1.length() > 0) {
					temp2 += firstCandidate + " ";
					change_1.setText("");
					change_2.setText("");
					temp1 = "";
					secondCandidate = "";
				}
				break;
			case R.id.change_type_2:
				if (temp1.length() > 0 && secondCandidate.length() > 0) {
					temp2 += secondCandidate + " ";
					change_1.setText("");
					change_2.setText("");
					temp1 = "";
					secondCandidate = "";
				}
				break;
			}
			edit_1.setText(temp2);
			edit_1.append("");
		}
	};

	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {

		}

		@Override
		public void swipeLeft() {

		}

		@Override
		public void swipeDown() {

		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onPress(int primaryCode) {

		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// A fresh converter is built on every key press.
			transfer = new TTMWTransfer();
			if (keyboardMode == 0) {

				switch (primaryCode) {

				// Deletes from pending input first, and from committed text only when temp1 is
				// empty. With "ab" pending and "cd " committed, "b" goes first.
				case Keyboard.KEYCODE_DELETE:
					if (temp1.length() > 0)
						temp1 = temp1.substring(0, temp1.length() - 1);
					else if (temp2.length() > 0)
						temp2 = temp2.substring(0, temp2.length() - 1);
					if (temp2.length() == 0) {
						temp2 = "";
						edit_1.append("");
					}
					break;
				// Inside this branch keyboardMode is 0, so this key moves to the symbols layout
				// (mode 1).
				case Keyboard.KEYCODE_MODE_CHANGE:
					if (keyboardMode == 1) {
						keyboardMode = 0;
						keyboardView.setKeyboard(qwertyKeyboard);
					} else if (keyboardMode == 2) {
						keyboardMode = 1;
						keyboardView.setKeyboard(symbolsKeyboard);
					} else {
						keyboardMode = 1;
						keyboardView.setKeyboard(symbolsKeyboard);
					}
					break;
				// -1 is the library's KEYCODE_SHIFT value. Here it toggles to the temdeg layout
				// (mode 2) instead of changing case.
				case -1:

					if (keyboardMode == 2) {
						keyboardMode = 0;
						keyboardView.setKeyboard(qwertyKeyboard);
					} else {
						keyboardMode = 2;
						keyboardView.setKeyboard(temdegKeyboard);
					}
					break;
				case Keyboard.KEYCODE_CANCEL:// 关闭键盘
					hideKeyboard();
					break;
				case 67:
					temp1 += "";
					break;
				case 69:
					temp1 += "";
					break;
				case 72:
					temp1 += "";
					break;
				case 76:
					temp1 += "";
					break;
				case 78:
					temp1 += "";
					break;
				case 82:
					temp1 += "";break;
				case 87:
					temp1 += "";break;
				case 90:
					temp1 += "";break;
				case 97:// a
					temp1 += "";
					Log.e("--------------------------", count + "");
					break;
				case 98:// b
					temp1 += "";
					break;
				case 99:// c
					temp1 += "";
					break;
				case 100:// d
					temp1 += "";
					break;
				case 101:// e
					temp1 += ""; 
					Log.e("--------------------------", count + "");
					break;
				case 102:// f
					temp1 += "";
					break;
				case 103:// g
					temp1 += "";
					break;
				case 104:// h
					temp1 += "";
					break;
				case 105:// i
					temp1 += "";
					break;
				case 106:// j
					temp1 += "";
					break;
				case 107:// k
					temp1 += "";
					break;
				case 108:// l
					temp1 += "";
					break;
				case 109:// m
					temp1 += "";
					break;
				case 110:// n
					temp1 += "";
					break;
				case 111:// o
					temp1 += "";
					break;
				case 112:// p
					temp1 += "";
					break;
				case 113:// q
					temp1 += "";
					break;
				case 114:// r
					temp1 += "";
					break;
				case 115:// s
					temp1 += "";
					break;
				case 116:// t
					temp1 += "";
					break;
				case 117:// u
					temp1 += "";
					break;
				case 118:// v
					temp1 += "";
					break;
				case 119:// w
					temp1 += "";
					break;
				case 120:// x
					temp1 += "";
					break;
				case 121:// y
					temp1 += "";
					break;
				case 122:// z
					temp1 += "";
					break;
				// Enter goes straight into temp2 and leaves any pending temp1 word uncommitted.
				case 10:
					temp2 += "\n";
					break;
				case 39:// '
					temp1 += "";
					break;
				case 42:// *
					temp1 += "";
					break;
				// With input pending, space commits the first candidate plus a space, so
				// firstCandidate "X" appends "X " to temp2. With nothing pending it appends a
				// plain space.
				case 32:
					if (temp1.length() > 0) {
						temp2 += firstCandidate + " ";
						change_1.setText("");
						change_2.setText("");
						temp1 = "";
						secondCandidate = "";
					} else {
						temp2 += " ";
					}
					break;

				}

				// 将temp1进行隔开
				secondCandidate = "";
				// Recomputed after every key, including delete and layout keys. The converted text
				// is split on spaces: the first token becomes firstCandidate, and the second, with
				// its first character dropped, becomes secondCandidate. For example, "X Yz" gives
				// "X" and "z", and any later tokens are ignored.
				if (temp1.length() > 0) {
					tm = transfer.transfer_MK(temp1, 1);
					String candidates[] = tm.split(" ");
					firstCandidate = candidates[0];
					change_1.setText(firstCandidate);
					if (candidates.length > 1) {
						secondCandidate = candidates[1];
						secondCandidate = secondCandidate.substring(1);
					} else {
						secondCandidate = "";
					}
				} else if (temp1.length() == 0) {
					firstCandidate = "";
					secondCandidate = "";
					change_1.setText(firstCandidate);
				}
				change_2.setText(secondCandidate);
				edit_1.setText(temp2);
				edit_1.append("");
			} else if (1 == keyboardMode) {// 数字键盘
				switch (primaryCode) {
				case Keyboard.KEYCODE_DELETE:
					if (temp2.length() > 0)
						temp2 = temp2.substring(0, temp2.length() - 1);
					break;
				case 48:
					temp2 += "";
					break;
				case 49:
					temp2 += "";
					break;
				case 50:
					temp2 += "";
					break;
				case 51:
					temp2 += "";
					break;
				case 52:
					temp2 += "";
					break;
				case 53:
					temp2 += "";
					break;
				case 54:
					temp2 += "";
					break;
				case 55:
					temp2 += "";
					break;
				case 56:
					temp2 += "";
					break;
				case 57:
					temp2 += "";
					break;
				case Keyboard.KEYCODE_MODE_CHANGE:
					if (keyboardMode == 1) {
						keyboardMode = 0;
						keyboardView.setKeyboard(qwertyKeyboard);
					} else if (keyboardMode == 2) {
						keyboardMode = 1;
						keyboardView.setKeyboard(symbolsKeyboard);
					} else {
						keyboardMode = 1;
						keyboardView.setKeyboard(symbolsKeyboard);
					}
					break;
				case -1:

					if (keyboardMode == 2) {
						keyboardMode = 0;
						keyboardView.setKeyboard(qwertyKeyboard);
					} else {
						keyboardMode = 2;
						keyboardView.setKeyboard(temdegKeyboard);
					}
					break;
				}
				edit_1.setText(temp2);
			} else if (2 == keyboardMode) {
				// Each key starts from empty temp1, temdeg and candidate views, so a word pending
				// from mode 0 is dropped.
				temp1 = "";
				temdeg = "";
				change_1.setText("");
				change_2.setText("");
				switch (primaryCode) {
				case 9332:
					temp1 = "";
					break;
				case 9333:
					temp1 = "";
					break;
				case 9326:
					temp1 = "";
					break;
				case 9327:
					temp1 = "";
					break;
				case 9328:
					temp1 = "";
					break;
				case 9329:
					temp1 = "";
					break;
				case 9330:
					temp1 = "";
					break;
				case 9331:
					temp1 = "";
					break;
				case 57909:
					temdeg = "";
					break;
				case 57911:
					temdeg = "";
					break;
				case 57946:
					temdeg = "";
					break;

				case 9321:
					temp1 = "";
					break;
				case 9315:
					temp1 = "";
					break;
				case 9312:
					temp1 = "";
					break;
				case 9316:
					temp1 = "";
					break;
				case 9313:
					temp1 = "";
					break;
				case 9314:
					temp1 = "";
					break;
				case 9317:
					temp1 = "";
					break;
				case 9318:
					temp1 = "";
					break;
				case 9319:
					temp1 = "";
					break;
				case 9322:
					temp1 = "";
					break;
				case 9323:
					temp1 = "";
					break;
				case 9324:
					temp1 = "";
					break;
				case 9325:
					temp1 = "";
					break;
				case 57940:
					temdeg = "";
					break;
				case 57939:
					temdeg = "";
					break;
				case 57941:
					temdeg = "";
					break;
				case 9320:
					temp1 = "";
					break;
				case 57923:
					temdeg = "";
					break;
				case 57936:
					temdeg = "";
					break;
				case 57910:
					temdeg = "";
					break;
				case 57945:
					temdeg = "";
					break;
				case 57912:
					temdeg = "";
					break;
				case 57934:
					temdeg = "";
					break;
				case 57937:
					temdeg = "";
					break;
				case 57938:
					temdeg = "";
					break;
				case 57942:
					temdeg = "";
					break;

				case Keyboard.KEYCODE_DELETE:
					if (temp2.length() > 0)
						temp2 = temp2.substring(0, temp2.length() - 1);
					break;
				// From mode 2, the mode-change key goes to symbols (mode 1), while the -1 key
				// below returns to qwerty.
				case Keyboard.KEYCODE_MODE_CHANGE:
					if (keyboardMode == 1) {
						keyboardMode = 0;
						keyboardView.setKeyboard(qwertyKeyboard);
					} else if (keyboardMode == 2) {
						keyboardMode = 1;
						keyboardView.setKeyboard(symbolsKeyboard);
					} else {
						keyboardMode = 1;
						keyboardView.setKeyboard(symbolsKeyboard);
					}
					break;
				case -1:

					if (keyboardMode == 2) {
						keyboardMode = 0;
						keyboardView.setKeyboard(qwertyKeyboard);
					} else {
						keyboardMode = 2;
						keyboardView.setKeyboard(temdegKeyboard);
					}
					break;
				case -110:
					temdeg = "";
					break;
				case Keyboard.KEYCODE_CANCEL:
					hideKeyboard();
					break;
				case 10:
					temp2 += "\n";
					Log.e("", temp2);
					break;

				// temp1 was emptied at the start of this branch, so here space adds a plain space.
				case 32:
					if (temp1.length() > 0) {
						temp2 += firstCandidate + " ";
						change_1.setText("");
						change_2.setText("");
						temp1 = "";
						secondCandidate = "";
					} else {
						temp2 += " ";
					}
					break;
				}
				// In this layout the conversion goes into temp2 immediately instead of being
				// offered as a candidate, and temdeg is appended after it.
				if (temp1.length() > 0) {
					tm = transfer.transfer_MK(temp1, 1);
					temp2 += tm;
				}

				temp2 += temdeg;
				edit_1.setText(temp2);
				edit_1.append("");
			}
		}
	};
	/**
	 * Last converted text from transfer_MK, shared by modes 0 and 2.
	 */
	String tm;

	/**
	 * Handles both GONE and INVISIBLE; a view that is already visible is left alone.
	 */
	public void showKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses INVISIBLE rather than GONE, so the keyboard keeps its layout space; showKeyboard undoes
	 * either state.
	 */
	public void hideKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.VISIBLE) {
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * True when the lowercased text appears in the alphabet string in order, such as "B" or "bc"
	 * but not "ac"; a null argument throws.
	 */
	private boolean isword(String str) {
		String wordstr = "abcdefghijklmnopqrstuvwxyz";
		if (wordstr.indexOf(str.toLowerCase()) > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Maps the three buttons to typeid 1, 2 and 3. Any other id, such as -1 for no selection,
	 * keeps the previous value, which starts at 1.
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
