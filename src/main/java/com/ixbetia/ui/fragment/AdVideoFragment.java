/*
 * Shows one video entry as a clickable image over a dimmed panel, and on tap either opens the
 * player directly or checks payment first. The VideoList arrives through newInstance's arguments.
 * getPayState and getData send the same pay-state request for a user and video id. getPayState
 * only records the answer in SharePersistent under the key "0", which the click handler reads.
 * getData acts on the answer by opening MvPlayAct2 or the please-pay DialogActivity. The click
 * handler saves the user and video id it checked, and onResume rechecks payment for that pair
 * whenever the screen returns.
 */
package com.ixbetia.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixbetia.ui.activity.MvPlayAct2;
import com.ixbetia.R;
import com.ixbetia.adapter.AdVideoAdapter;
import com.ixbetia.config.Define;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.VideoList;
import com.ixbetia.ui.activity.BaseActivity;
import com.ixbetia.ui.activity.DialogActivity;
import com.ixbetia.ui.activity.LoginActivity;
import com.ixbetia.util.AnimateFirstDisplayListener;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.InfoUtil;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.SharePersistent;
import com.ixbetia.util.StaticHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class AdVideoFragment extends Fragment {
	public static final String KEY_URl = "key_url";
	private VideoList mAd;
	private Activity context;
	private View view;
	private LinearLayout mLayout;
	private ImageView mImg = null;
	private TextView mText = null;
	private Timer timer1 = new Timer();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private AsyncHttpClient mHttpClient;
	private SharePersistent mSharePersistent;
	private String startTimeString;
	private String currentTime;
	private String stateString;

	public static AdVideoFragment newInstance(VideoList url) {
		AdVideoFragment adFragment = new AdVideoFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_URl, url);
		adFragment.setArguments(args);
		return adFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Assumes creation through newInstance; without arguments this line throws.
		mAd = (VideoList) getArguments().getSerializable(KEY_URl);
		mSharePersistent = SharePersistent.getInstance();
		stateString = mSharePersistent.getString(context, "state", "0");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ad_fragment, null);
		mImg = (ImageView) view.findViewById(R.id.ad_fragment_img);
		mText = (TextView) view.findViewById(R.id.ad_fragment_text);
		mLayout = (LinearLayout) view.findViewById(R.id.ad_fragment_layout);
		mLayout.setBackgroundColor(getResources().getColor(R.color.black));
		// The alpha is 120 of 255, so the black panel is roughly 47% opaque.
		mLayout.getBackground().setAlpha(120);
		// A null or empty image URL skips loading and leaves the ImageView blank.
		if (mAd.getImg() != null && !mAd.getImg().equals("")) {
			ImageLoader.getInstance().displayImage(mAd.getImg(), mImg,
					Define.options1, animateFirstListener);
		}
		mImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String ispay = mAd.getIspay();

				// A logged-out user gets a toast and the login screen instead of any payment
				// check.
				if (MusicApplication.checkLogin(getActivity())) {

					String userid = mSharePersistent.getString(context,"UserId", "");

					// getPayState returns before its request completes. The value read on the next
					// line is therefore the one stored by an earlier response, or "" if none has
					// been stored yet.
					getPayState(userid, mAd.getId());
					String state=mSharePersistent.getString(context, "0","");
					Log.d("tag", "支付状态="+state);
					// Example: ispay "1" with a stored state of "0" or "" goes to getData. ispay
					// "1" with a stored state of "1", or any ispay other than "1", opens the
					// player at once.
					if (ispay.equals("1")&&!state.equals("1")) {
						getData(userid, mAd.getId());
						// These two values are what onResume reads back to recheck payment after
						// the user returns, for example from the payment dialog.
						mSharePersistent.putString(context, "userid", userid);
						mSharePersistent.putString(context, "videoid", mAd.getId());
					} else {
						Intent intent = new Intent();
						intent.setClass(context, MvPlayAct2.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("VideoList", mAd);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else {
					((BaseActivity) context).showLongToast(R.string.please_login);
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		return view;
	}

	private void getPayState(String userid, String id) {

		// The same method name and parameters are used in getData; the two differ only in how they
		// handle the response.
		ApiBuildMap mMap = new ApiBuildMap("Live_Is_Pay", 0);
		mMap.put("userid", userid);
		mMap.put("liveid", id);
		// ApiUtils.buildApi combines the parameter map with the base address to form the GET URL.
		String url = ApiUtils.buildApi(mMap, "http://api.example/api/momusic/getInfo/live_pay.do?");
		StaticHttpClient.get(url, null,new JsonHttpResponseHandler(false) {


			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				((BaseActivity) context).dismissLoadingDialog();
				super.onSuccess(statusCode, headers, responseString);

				try {
					// parseResponse turns the raw body into JSON. A state of "1" stores "1" under
					// key "0", and anything else stores "0". If parsing fails or "state" is
					// missing, the JSONException is only printed and the stored flag keeps its old
					// value.
					JSONObject Result = EncryptionUtil
							.parseResponse(responseString);
					if (Result.getString("state").equals("1")) {
						mSharePersistent.putString(context, "0", "1");
					} else {
						mSharePersistent.putString(context, "0", "0");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode,
					cz.msebera.android.httpclient.Header[] headers,
					String responseString, Throwable throwable) {

				// On failure the stored flag is left as it was, so the next click still sees the
				// previous answer.
				super.onFailure(statusCode, headers, responseString, throwable);
				((BaseActivity) context).dismissLoadingDialog();
			}

		});

	}

	private void getData(String userId, String videoId) {

		ApiBuildMap mMap = new ApiBuildMap("Live_Is_Pay", 0);
		mMap.put("userid", userId);
		mMap.put("liveid", videoId);
		String url = ApiUtils.buildApi(mMap, "http://api.example/api/momusic/getInfo/live_pay.do?");
		StaticHttpClient.get(url, null,new JsonHttpResponseHandler(false) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				((BaseActivity) context).dismissLoadingDialog();
				super.onSuccess(statusCode, headers, responseString);

				try {
					JSONObject Result = EncryptionUtil.parseResponse(responseString);
					// Once the server reports the video as paid, the player opens with the same
					// VideoList that newInstance received.
					if (Result.getString("state").equals("1")) {
						Intent intent = new Intent();
						intent.setClass(context, MvPlayAct2.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("VideoList", mAd);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {

						try {
							// An unpaid result opens DialogActivity in "please_pay" mode, with the
							// video id and the logged-in user id. Any exception while starting it
							// is passed to InfoUtil.setException instead of propagating.
							Intent intent = new Intent(context,DialogActivity.class);
							intent.putExtra("From", "please_pay");
							intent.putExtra("videoid", mAd.getId());
							intent.putExtra("userid", mSharePersistent.getString(context, "UserId", ""));
							startActivity(intent);
						} catch (Exception e) {
							InfoUtil.setException("advideofragment","loginRequire()",e.getMessage());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {

				super.onFailure(statusCode, headers, responseString, throwable);
				((BaseActivity) context).dismissLoadingDialog();
			}

		});

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("tag", "zouwole==onresume");
		// These are empty strings until a paid-video click stores them, so earlier resumes send
		// the request with empty ids.
		String userid = mSharePersistent.getString(context, "userid", "");
		String liveid = mSharePersistent.getString(context, "videoid", "");
		Log.d("tag", "userId="+userid);
		Log.d("tag", "liveid="+liveid);

		// Refreshing the stored flag here lets a click made after returning from payment see the
		// updated state sooner.
		getPayState(userid, liveid);

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("tag", "zouwole==onstart");
	}

	private void getAdData(String url, FragmentManager fm, AdVideoAdapter adpter) {

		mHttpClient = MusicApplication.getInstance().getHttpClient();
	}
}
