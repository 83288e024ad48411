/*
 * Hosts a two-page classification screen under the same five-item bottom bar used elsewhere in the
 * app. onCreate parses the selected bottom item from the "selectindex" string extra and builds the
 * bar from it. It then wires the two header tabs and creates the pager, whose pages are
 * ClassificationFragmentOne and ClassificationFragmentTwo. A bottom-bar click either changes the
 * main tab through MainActivity.mac.setHomeActivity or, for the last item when
 * MainGuideActivity.mga.maplogin is null, opens LoginActivity.
 */
package com.dralabex.waywardpoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.fragme.ClassificationFragmentOne;
import com.dralabex.fragme.ClassificationFragmentTwo;
import com.dralabex.ifragme.LoginActivity;
import com.example.waywardpoint.R;
import com.cymero.MyFragmentPagerAdapter;
import com.braberia.MyViewPager;
import com.tool.MyApplicationJuHe;

import java.util.ArrayList;

public class ClassificationFragment extends FragmentActivity{

	private LinearLayout lin_tab;
	/**
	 * These arrays are indexed in parallel by bottom-item position, so their lengths and order
	 * must match.
	 */
	private String[] strtitle = new String[]{"首页","品牌","分类","购物袋","我"};
	private int[] iconindex = new int[]{R.drawable.tab_1,R.drawable.tab_2,R.drawable.tab_3,R.drawable.tab_4,R.drawable.tab_5};
	private int[] selecticonindex = new int[]{R.drawable.tab_1_1,R.drawable.tab_2_2,R.drawable.tab_3_3,R.drawable.tab_4_4,R.drawable.tab_5_5};
	private MyViewPager mPager;//页卡内容 
	/**
	 * Context for the Intents built inside the click listeners.
	 */
	private Activity fa;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplicationJuHe.addActivity(this);
		setContentView(R.layout.fragment_classification);
		// A missing or non-numeric extra makes parseInt throw, which stops onCreate.
		int selectindex = Integer.parseInt(getIntent().getStringExtra("selectindex"));
		lin_tab = (LinearLayout) findViewById(R.id.lin_tab);
		// getAddTab runs before fa is assigned. This works because fa is read only inside click
		// listeners, after onCreate has finished.
		getAddTab(selectindex);
		
		MyApplicationJuHe.setActivitys(getIntent(), 1);
		fa = this;
		// Each header tab shows its own indicator view, hides the other and moves the pager to
		// page 0 or 1. mPager is set later by InitViewPager but is only read on a click.
		findViewById(R.id.lin_tab1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.view_tab1).setVisibility(View.VISIBLE);
				findViewById(R.id.view_tab2).setVisibility(View.GONE);
				mPager.setCurrentItem(0);
			}
		});
		
		findViewById(R.id.lin_tab2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.view_tab2).setVisibility(View.VISIBLE);
				findViewById(R.id.view_tab1).setVisibility(View.GONE);
				mPager.setCurrentItem(1);
			}
		});
		
		InitViewPager();
	}
	
	private void InitViewPager() {
		mPager = (MyViewPager) findViewById(R.id.vPager2);
		mPager.setNoScroll(true);
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		ClassificationFragmentOne cfo = new ClassificationFragmentOne();
		fragmentList.add(cfo);
		ClassificationFragmentTwo cft = new ClassificationFragmentTwo();
		fragmentList.add(cft);
		// The list order fixes the page indices that the header listeners select.
		MyFragmentPagerAdapter mypa = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		mPager.setAdapter(mypa);
		mPager.setOffscreenPageLimit(1);
	}
	private void getAddTab(int selectindex){
		// Removes old items so that a repeat call yields exactly five.
		lin_tab.removeAllViews();
		for (int i = 0; i < strtitle.length; i++) {
			LinearLayout convertView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_menu, null);
			// The casts assume item_menu's first three children are the selected icon, the
			// unselected icon and the title.
			ImageView img_vi = (ImageView) convertView.getChildAt(0);
			ImageView img_vis = (ImageView) convertView.getChildAt(1);
			TextView txt_titles = (TextView) convertView.getChildAt(2);
			
			// For example, with selectindex 2 item 2 shows only tab_3_3, while the other four show
			// their normal icon and their label in grays.
			if (selectindex == i) {
				img_vi.setImageResource(selecticonindex[i]);
				txt_titles.setTextColor(getResources().getColor(R.color.reds));
				txt_titles.setVisibility(View.GONE);
				img_vi.setVisibility(View.VISIBLE);
				img_vis.setVisibility(View.GONE);
			}else{
				txt_titles.setTextColor(getResources().getColor(R.color.grays));
				txt_titles.setVisibility(View.VISIBLE);
				img_vi.setVisibility(View.GONE);
				img_vis.setVisibility(View.VISIBLE);
				img_vis.setImageResource(iconindex[i]);
			}
			txt_titles.setText(strtitle[i]);
			
			final int tabIndex = i;
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The last item is guarded by MainGuideActivity.mga.maplogin: when it is null,
					// a login screen and a short toast appear instead of a tab change.
					if (tabIndex == 4 && MainGuideActivity.mga.maplogin == null) {
						Intent intent = new Intent(fa, LoginActivity.class);
						startActivity(intent);
						Toast.makeText(getApplicationContext(), "请先登录哟", Toast.LENGTH_SHORT).show();
					}else{
						// Re-clicking the current item is ignored.
						if (selectindex != tabIndex) {
							MainActivity.mac.setHomeActivity(tabIndex);
						}
					}
				}
			});
			// Equal weights give the five items equal shares of the bar.
			convertView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1.0f));
			lin_tab.addView(convertView);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without animation and returns false without calling the superclass. Every
		// other key is left to the superclass.
		boolean bs = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
		}else {
			bs = super.onKeyDown(keyCode, event);
		}
		return bs;
	}
}
