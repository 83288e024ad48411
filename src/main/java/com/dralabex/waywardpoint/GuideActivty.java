/*
 * Shows three full-screen guide images in a ViewPager and leaves for MainActivity once the user is
 * done. There are two ways out: a tap on the third image, or a leftward swipe on page 2 that is
 * caught in dispatchTouchEvent. Both ways store the current app version under "isFirstIn" in the
 * "first_prefs" preferences, start MainActivity with selectindex "0" and
 * FLAG_ACTIVITY_REORDER_TO_FRONT, and then finish this activity.
 */
package com.dralabex.waywardpoint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.example.waywardpoint.R;
import com.cymero.MyPagerAdapter;
import com.tool.FactoryTools;

import java.util.ArrayList;
import java.util.List;

public class GuideActivty extends Activity {

	private ViewPager mPager; 
	private SharedPreferences preferences;
	private String isFirstIn;
	private List<View> listViews; // UI集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		preferences = getSharedPreferences("first_prefs",Context.MODE_PRIVATE);
		InitView();
	}
	
	private void InitView() {
		// Hides img_ivs and shows the pager, so only the guide pages are visible.
		findViewById(R.id.img_ivs).setVisibility(View.GONE);
		mPager = (ViewPager) findViewById(R.id.vPager);
		mPager.setVisibility(View.VISIBLE);
		listViews = new ArrayList<View>();	
		ImageView img = new ImageView(this);// 创建imgview
		// FIT_XY stretches each image to fill its page, ignoring the image's aspect ratio.
		img.setScaleType(ScaleType.FIT_XY);
		img.setImageResource(R.drawable.pag1);
		listViews.add(img);
		
		ImageView img1 = new ImageView(this);// 创建imgview
		img1.setImageResource(R.drawable.pag2);
		img1.setScaleType(ScaleType.FIT_XY);
		listViews.add(img1);
		ImageView img2 = new ImageView(this);// 创建imgview
		img2.setImageResource(R.drawable.pag3);
		img2.setScaleType(ScaleType.FIT_XY);
		listViews.add(img2);
		
		// Only the last image is clickable; tapping it ends the guide.
		img2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				preferences=getSharedPreferences("first_prefs", Context.MODE_PRIVATE); //记录已看过引导的版本
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("isFirstIn", FactoryTools.getVersion(GuideActivty.this));
				// commit writes synchronously, so the stored version is saved before MainActivity
				// starts.
				editor.commit();
				Intent intent = new Intent(GuideActivty.this,MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("selectindex", "0");
				startActivity(intent);
			 	finish();
				
			}
		});
		// 填充适配器
		mPager.setAdapter(new MyPagerAdapter(listViews));
	}
	
	
	 /**
	  * Start and end points of a touch. They are recorded only while the pager is on its last
	  * page.
	  */
	 float x1,x2;
	 float y1,y2;
	@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// The check runs before child views see the event, so the swipe on the last page is
			// caught even though the pager has no further page to move to.
			if (mPager != null && mPager.getCurrentItem() == 2) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					x1 = event.getX();
					y1 = event.getY();
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					x2 = event.getX();
					y2 = event.getY();
					// 在最后一页向左滑动时进入主页
					if(x1 - x2 > 50 && (y1-y2<50) && (y2-y1 < 50))
					{
						preferences=getSharedPreferences("first_prefs", Context.MODE_PRIVATE); // 记录已看过引导的版本
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("isFirstIn", FactoryTools.getVersion(GuideActivty.this));
						editor.commit();
						Intent intent = new Intent(GuideActivty.this,MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("selectindex", "0");
						startActivity(intent);
					 	finish();
					 	// Returning true consumes the up event, so the superclass does not
					 	// dispatch it.
					 	return true;
					}
				}
			}
			return super.dispatchTouchEvent(event);
		}
}
