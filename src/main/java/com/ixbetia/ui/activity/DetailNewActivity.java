/*
 * Shows a singer or album introduction as a web page. onCreate maps the intent's flag to a state
 * of 1 or 2 and loads the page for that state and the given singerid into the WebView. initview
 * sets the back button and picks the vertical title by the same flag.
 */
package com.ixbetia.ui.activity;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixbetia.R;
import com.ixbetia.util.MongolFont;
import com.ixbetia.widget.TextViewVertical;

public class DetailNewActivity extends BaseActivity{
	
	public ImageView btn_back;
	public int case_flag;
	public String text_detailedString;
	private Typeface mFont;
	private WebView webView;
	TextViewVertical detail_title;
	private String singerId;
	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mFont = MongolFont.getmongolFont(getBaseContext());
		setContentView(R.layout.activity_newdetail);
		case_flag = getIntent().getIntExtra("flag", 1);
		// Flag 1 or a missing flag gives state 1; any other value, such as 2, gives state 2.
		if(case_flag == 1){
			state = 1;
		} else {
			state = 2;
		}
		text_detailedString = getIntent().getStringExtra("detail_text");
		singerId = getIntent().getStringExtra("singerid");
		
		webView = (WebView) findViewById(R.id.detail);
		// Uri.encode percent-encodes singerId so that characters such as & or spaces cannot break
		// the query string.
		webView.loadUrl("http://web.music.example/mongol/singerInfo.aspx?sate="+ state + "&id=" + Uri.encode(singerId));
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new WebViewClient() { 
            @Override 
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
                view.loadUrl(url); 
                return true; 
            } 
        });
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE fetches each page from the network rather than from the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		initview();
		
		
	}

	public void initview(){
		
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		detail_title = (TextViewVertical) findViewById(R.id.typed_detail);
		detail_title.setFont(mFont);
		if (1 == case_flag){
		detail_title.setText(getString(R.string.singer_about));
		}else {
		detail_title.setText(getString(R.string.album_about));
		}
 		String htmlsString = Html.fromHtml(text_detailedString).toString();
		Log.d("DetailActivity", htmlsString);
		reverseSort(htmlsString);
	}
	/**
	 * Same reversal as in DetailActivity: end chars swap toward the middle, so "abc" becomes
	 * "cba".
	 */
	public static String reverseSort(String str) {		 
	        char[] arr = str.toCharArray();
	        for (int i = 0; i < arr.length/2; i++) {
	            char tmp = arr[i];
	            arr[i] = arr[arr.length - i - 1];
	            arr[arr.length - i - 1] = tmp;
	        }
	        return new String(arr);
	    }
	
	
}
