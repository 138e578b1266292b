/*
 * Builds the settings page: six rows open their screens or dialogs, and a checkbox mirrors a
 * stored boolean preference. All clicks go through one onClick that switches on the view id; the
 * Wi-Fi row only forwards to the checkbox, whose listener writes the new value, so the preference
 * is saved in one place. The logout row is shown or hidden on every resume from the current login
 * state.
 */
package com.ixbetia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.ixbetia.R;
import com.ixbetia.config.Define;
import com.ixbetia.ui.activity.DialogActivity;
import com.ixbetia.ui.activity.MeniuDialog;
import com.ixbetia.ui.activity.SettingAboutActivity;
import com.ixbetia.ui.activity.SettingClearCacheActivity;
import com.ixbetia.ui.activity.SettingFeedbackActivity;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SharePersistent;

/**
 * 设置：关于、意见反馈、清除缓存、仅Wi-Fi播放、退出登录、退出
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout about, feedback, clearCache, wifi, logout, exit;
	private CheckBox cb_wifi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		// initView must run here, before onResume, because onResume reads the logout row it finds.
		initView(view);
		return view;
	}

	private void initView(View v) {
		about = (RelativeLayout) v.findViewById(R.id.setting_about);
		feedback = (RelativeLayout) v.findViewById(R.id.setting_feedback);
		clearCache = (RelativeLayout) v.findViewById(R.id.setting_clear_cache);
		wifi = (RelativeLayout) v.findViewById(R.id.setting_wifi);
		logout = (RelativeLayout) v.findViewById(R.id.setting_logout);
		exit = (RelativeLayout) v.findViewById(R.id.setting_exit);
		about.setOnClickListener(this);
		feedback.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		wifi.setOnClickListener(this);
		logout.setOnClickListener(this);
		exit.setOnClickListener(this);

		// The pref is the one PlayMusic and Utility.isNetworkAllowed read: true blocks online songs on
		// mobile data.
		cb_wifi = (CheckBox) v.findViewById(R.id.cb_wifi);
		// Reads the saved value with false as the default, so a fresh install starts unchecked.
		cb_wifi.setChecked(SharePersistent.getInstance().getBoolean(
				MusicApplication.getInstance(), Define.NETWORK_SONG, false));
		// The listener is attached after setChecked, so restoring the saved value does not write
		// it straight back.
		cb_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharePersistent.getInstance().putBoolean(
						MusicApplication.getInstance(), Define.NETWORK_SONG, isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.setting_about:
			intent = new Intent(getActivity(), SettingAboutActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_feedback:
			intent = new Intent(getActivity(), SettingFeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_clear_cache:
			// It shows its own toast and answers 201 (nothing cached) or 202.
			intent = new Intent(getActivity(), SettingClearCacheActivity.class);
			startActivityForResult(intent, Define.INTENT_QUESTCODE);
			break;
		case R.id.setting_wifi:
			// toggle() fires the checked-change listener, which saves the new value, so tapping
			// the row and tapping the box end the same way.
			cb_wifi.toggle();
			break;
		case R.id.setting_logout:
			intent = new Intent(getActivity(), DialogActivity.class);
			// DialogActivity is given "From" set to "login"; the request code
			// Define.LOGIN_OUT_DIALOG tells its reply apart from the cache-clearing one.
			intent.putExtra("From", "login");
			startActivityForResult(intent, Define.LOGIN_OUT_DIALOG);
			break;
		case R.id.setting_exit:
			intent = new Intent(getActivity(), MeniuDialog.class);
			startActivity(intent);
			break;
		// Any other view id, including one later wired to this listener, is ignored.
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logging out (or in elsewhere) changes this while the page is hidden.
		logout.setVisibility(MusicApplication.checkLogin(getActivity()) ? View.VISIBLE
				: View.GONE);
	}
}
