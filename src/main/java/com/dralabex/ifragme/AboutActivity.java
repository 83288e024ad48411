/*
 * Shows the about screen: sets the title, underlines the terms-and-privacy text, and opens a web
 * page activity when that text is tapped. The back image and a rightward swipe both close the
 * screen with the same slide animation.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.waywardpoint.R;

public class AboutActivity extends Activity {
	/**
	 * Touch-down and touch-up coordinates, kept between events so dispatchTouchEvent can measure a
	 * swipe.
	 */
	float x1,x2,y1,y2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView)findViewById(R.id.txt_titiles)).setText("关于我们");
		((ImageView)findViewById(R.id.image_returns)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
			}
		});
		
		SpannableString span=new  SpannableString("使用条款和隐私政策");
		// Indices 0 to 9 span the whole nine-character string, so the entire text is underlined.
		span.setSpan(new UnderlineSpan(), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView)findViewById(R.id.txt_yin)).setText(span);
		
		findViewById(R.id.txt_yin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),HttpWebViewActivity.class);
				// The receiving activity gets the address and a Chinese label together as one
				// two-element array under the key "urls".
				intent.putExtra("urls", new String[]{"http://app.example/api/member/agreement/privacy","用户隐私协议"});
		    	startActivity(intent);
		    	overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
			}
		});
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			x1 = ev.getX();
			y1 = ev.getY();
		}
		if(ev.getAction() == MotionEvent.ACTION_UP){
			x2 = ev.getX();
			y2 = ev.getY();
			
			// A swipe counts when the finger moves more than 50 pixels right and less than 50
			// pixels vertically either way; e.g. down at (100,200) and up at (180,230) gives 80
			// and 30, so the screen closes and the event is consumed.
			if(x2-x1 > 50 && (y1-y2<50) && y2-y1<50){
				finish();
				overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
