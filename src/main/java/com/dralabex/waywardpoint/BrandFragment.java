/*
 * Hosts a two-page brand screen under a five-item bottom bar. onCreate reads the selected bottom
 * item from the "selectindex" string extra, wires the two header tabs and the search button,
 * builds the bottom bar with getAddTab and then creates the pager with InitViewPager. The header
 * listeners use mPager only when clicked, after InitViewPager has run. A bottom-bar click goes to
 * MainActivity.mac.setHomeActivity, or to LoginActivity for the last item when
 * MainGuideActivity.mga.maplogin is null.
 */
package com.dralabex.waywardpoint;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.fragme.BrandFragmentOne;
import com.dralabex.fragme.BrandFragmentTwo;
import com.dralabex.homefragme.HomeSearchActivity;
import com.dralabex.ifragme.LoginActivity;
import com.example.waywardpoint.R;
import com.cymero.MyFragmentPagerAdapter;
import com.braberia.MyViewPager;
import com.tool.MyApplicationJuHe;

import java.util.ArrayList;

public class BrandFragment extends FragmentActivity {
	
	private LinearLayout lin_tab;
	
	/**
	 * tab选项卡
	 */
	public static RelativeLayout lin_tab1 ,lin_tab2;
	/**
	 * The three arrays are parallel: index i gives the label, the unselected icon and the selected
	 * icon of bottom item i. They must keep the same length and the same order as the tab indices
	 * passed to setHomeActivity.
	 */
	private String[] strtitle = new String[]{"首页","品牌","分类","购物袋","我"};
	private int[] iconindex = new int[]{R.drawable.tab_1,R.drawable.tab_2,R.drawable.tab_3,R.drawable.tab_4,R.drawable.tab_5};
	private int[] selecticonindex = new int[]{R.drawable.tab_1_1,R.drawable.tab_2_2,R.drawable.tab_3_3,R.drawable.tab_4_4,R.drawable.tab_5_5};
	
	private MyViewPager mPager;//页卡内容  
	/**
	 * Holds this activity so the anonymous listeners can use it as the Intent context.
	 */
	private FragmentActivity fa ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_brand);
		MyApplicationJuHe.addActivity(this);
		// The extra arrives as a string, and parseInt throws NumberFormatException if it is absent
		// or not numeric. Its value picks which bottom item is drawn as selected.
		int selectindex = Integer.parseInt(getIntent().getStringExtra("selectindex"));
		fa = this;
		MyApplicationJuHe.setActivitys(getIntent(), 1);
		
		// lin_tab1 and lin_tab2 are static, so every new BrandFragment overwrites them, and they
		// keep the views of the instance created last.
		lin_tab1 = (RelativeLayout) findViewById(R.id.lin_tab1);
		lin_tab = (LinearLayout) findViewById(R.id.lin_tab);
		
		
		// Exactly one of view_tab1 and view_tab2 is made visible to mark the active page, and the
		// pager moves to the matching index, 0 here and 1 for the second tab.
		lin_tab1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.view_tab1).setVisibility(View.VISIBLE);
				findViewById(R.id.view_tab2).setVisibility(View.GONE);
				mPager.setCurrentItem(0);
			}
		});
		
		lin_tab2 = (RelativeLayout) findViewById(R.id.lin_tab2);
		lin_tab2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.view_tab2).setVisibility(View.VISIBLE);
				findViewById(R.id.view_tab1).setVisibility(View.GONE);
				mPager.setCurrentItem(1);
			}
		});
		
		// The search entry opens HomeSearchActivity on top of this screen.
		findViewById(R.id.home_seah).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(fa, HomeSearchActivity.class);
				fa.startActivity(intent);
			}
		});
		
		// mPager stays null until InitViewPager runs. This order still works because the header
		// listeners read it only on a click.
		getAddTab(selectindex);
		InitViewPager();
	}
	
	private void InitViewPager() {
		mPager = (MyViewPager) findViewById(R.id.vPager2);
		mPager.setNoScroll(true);
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		BrandFragmentOne bfo = new BrandFragmentOne();
		fragmentList.add(bfo);
		BrandFragmentTwo bft = new BrandFragmentTwo();
		fragmentList.add(bft);
		// Page 0 is BrandFragmentOne and page 1 is BrandFragmentTwo, matching the indices used by
		// the header tab listeners.
		MyFragmentPagerAdapter mypa = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		mPager.setAdapter(mypa);
		mPager.setOffscreenPageLimit(1);
	}
	
	private void getAddTab(int selectindex){
		// Clearing first keeps a repeat call from stacking a second set of five items.
		lin_tab.removeAllViews();
		for (int i = 0; i < strtitle.length; i++) {
			LinearLayout convertView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_menu, null);
			// item_menu must have the selected icon, the unselected icon and the title as its
			// first three children, in that order; otherwise these casts fail.
			ImageView img_vi = (ImageView) convertView.getChildAt(0);
			ImageView img_vis = (ImageView) convertView.getChildAt(1);
			TextView txt_titles = (TextView) convertView.getChildAt(2);
			
			// For example, with selectindex 1 only item 1 shows tab_2_2 and hides its label, while
			// items 0, 2, 3 and 4 show their normal icon and their label in grays.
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
					// Index 4 needs MainGuideActivity.mga.maplogin to be non-null. When it is
					// null, LoginActivity opens and a short toast is shown. Clicking the item that
					// is already selected does nothing.
					if (tabIndex == 4 && MainGuideActivity.mga.maplogin == null) {
						Intent intent = new Intent(fa, LoginActivity.class);
						startActivity(intent);
						Toast.makeText(getApplicationContext(), "请先登录哟", Toast.LENGTH_SHORT).show();
					}else{
						if (selectindex != tabIndex) 
							MainActivity.mac.setHomeActivity(tabIndex);
					}
				}
			});
			// With weight 1.0 on each of the five items, they split the bar's free space equally.
			convertView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1.0f));
			lin_tab.addView(convertView);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with no exit animation, and the key event is still passed to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
}
