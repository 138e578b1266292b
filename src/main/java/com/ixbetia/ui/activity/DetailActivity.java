/*
 * Shows a singer or album introduction in a vertical text view. onCreate reads flag and
 * detail_text from the intent, and initview titles the page by flag and shows the text with its
 * HTML markup stripped.
 */
package com.ixbetia.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ixbetia.R;
import com.ixbetia.util.MongolFont;
import com.ixbetia.widget.DetailActivityTextView;
import com.ixbetia.widget.TextViewVertical;

public class DetailActivity  extends BaseActivity{
	
	public ImageView btn_back;
	public DetailActivityTextView detail_text;
	public int case_flag;
	public String text_detailedString;
	private Typeface mFont;
	TextViewVertical detail_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mFont = MongolFont.getmongolFont(getBaseContext());
		setContentView(R.layout.activity_detail);
		// Flag 1, or no flag, titles the page as a singer introduction; any other value titles it
		// as an album introduction.
		case_flag = getIntent().getIntExtra("flag", 1);
		text_detailedString = getIntent().getStringExtra("detail_text");
		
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
		detail_text = (DetailActivityTextView) findViewById(R.id.text_detail);
		detail_text.setFont(mFont);
		// 让文本滚动起来
		detail_text.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Html.fromHtml parses the markup, and toString keeps only the plain text.
		String htmlsString = Html.fromHtml(text_detailedString).toString();
		Log.d("DetailActivity", htmlsString);
		reverseSort(htmlsString);
		detail_text.setText(htmlsString);
	}
	/**
	 * Reverses by swapping ends toward the middle: for "abcd", i runs 0 to 1, giving "dcba", and
	 * an odd-length middle char stays put. It works on UTF-16 units, so a surrogate pair comes out
	 * swapped.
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
