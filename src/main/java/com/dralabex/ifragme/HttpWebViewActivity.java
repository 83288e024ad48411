/*
 * Shows a web page inside the app under a standard title bar. The layout is built in code as a
 * vertical LinearLayout holding the inflated header and then a ProgressWebView. The caller passes
 * a String array: element 0 is the URL to load and element 1 is the title. The back arrow or a
 * rightward swipe closes the screen.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.waywardpoint.R;
import com.braberia.ProgressWebView;
import com.tool.FactoryTools;

public class HttpWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		LinearLayout lin=new LinearLayout(this);
		lin.setOrientation(LinearLayout.VERTICAL);
		lin.setBackgroundColor(Color.WHITE);
		
		View vi=LayoutInflater.from(this).inflate(R.layout.head, null);
		lin.addView(vi);
		// The header was inflated with no parent, so it only gets LinearLayout params once addView
		// has run; reading them before that would return null.
		LinearLayout.LayoutParams param=(LinearLayout.LayoutParams) vi.getLayoutParams();
		param.height=FactoryTools.dip2px(this, 50);
		
		
		 final ProgressWebView  pwv=new ProgressWebView(this);  
     	 WebSettings webSettings = pwv.getSettings();
     	 lin.addView(pwv);
     	 pwv.setBackgroundColor(Color.WHITE);
     	 // The content view must be set before findViewById can find the header's title and back
     	 // views further down.
     	 setContentView(lin);
     	 // At least two elements are required; a missing extra or a shorter array throws when
     	 // urls[0] or urls[1] is read.
     	 String [] urls=(String[]) getIntent().getSerializableExtra("urls");
		  webSettings.setJavaScriptEnabled(true);  
          webSettings.setDomStorageEnabled(true);   
          webSettings.setSupportZoom(true); 
          webSettings.setBuiltInZoomControls(true);//启用缩放
          webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE); 
          pwv.requestFocus();  
          // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
          // it to an outside browser.
          WebViewClient client = new WebViewClient() {  

                @Override  
                public void onPageStarted(WebView view, String url, Bitmap favicon) {  
                     super.onPageStarted(view, url, favicon);  
                } 
          };   	
         pwv.setWebViewClient(client);
         pwv.loadUrl(urls[0]);
        ((TextView)findViewById(R.id.txt_titiles)).setText(urls[1]);
      	((ImageView)findViewById(R.id.image_returns)).setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) {   	
					finish();
					overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				}
			});
	}
	 
	 float x1;
		float x2;
		float y1;
		float y2;
		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				x1=event.getX();
				y1=event.getY();
				
			}
			if(event.getAction()==MotionEvent.ACTION_UP){
				x2=event.getX();
				y2=event.getY();
				// A rightward drag of more than 50 pixels, with less than 50 of vertical movement,
				// closes the page; e.g. (20,500) to (90,520) finishes, and the UP event never
				// reaches the WebView.
				if (x2 - x1 > 50 ) {// 这里我们纵坐标范围多少我们就可以移动多少
					if (y1 - y2 < 50 && y2 - y1 < 50) {
						finish();
						 overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
						 return true;
						}
				    } 
				
			}
			return super.dispatchTouchEvent(event);
		}
}
