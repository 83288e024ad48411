/*
 * Runs the app's main screen: a ViewPager holding the home fragment, a five-item bottom tab grid,
 * a translucent login prompt bar and a delayed fade-and-zoom animation on a header image. Tapping
 * a tab calls setHomeActivity, which starts the screen for that tab and sends the chosen index as
 * the "selectindex" string extra. Each receiving screen parses that extra to highlight the
 * matching tab. The activity publishes itself in the static mac so other screens can switch tabs.
 * It reads shared login and exit state from MainGuideActivity.mga, which must be set before this
 * screen runs.
 */
package com.dralabex.waywardpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.ifragme.LoginActivity;
import com.example.waywardpoint.R;
import com.cymero.MyFragmentPagerAdapter;
import com.braberia.MyViewPager;
import com.tool.AnimationSimple;
import com.tool.FactoryTools;
import com.tool.MyApplicationJuHe;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {


	public MyViewPager mPager; // 页卡内容
	/**
	 * Set in onCreate; ShoppingBagFragment calls setHomeActivity through it, so switching tabs
	 * from there works only once this activity has been created.
	 */
	public static MainActivity mac = null;
	private MyBaseAdapter mybaseapdapter;
	public GridView grid_view;
	private LinearLayout lin_closelogin;
	/**
	 * Index of the highlighted tab, 0..4. It comes from the intent extra or the last selected
	 * pager page, and MyBaseAdapter compares each position against it.
	 */
	private int selectindex = 0;
	/**
	 * The three arrays are parallel and indexed by tab position. All must keep five entries,
	 * because getCount uses strtitle.length and getView indexes the icon arrays with the same
	 * position.
	 */
	private String[] strtitle = { "首页", "品牌", "分类", "购物袋", "我" };
	private int[] iconindex = { R.drawable.tab_1, R.drawable.tab_2,
			R.drawable.tab_3, R.drawable.tab_4, R.drawable.tab_5 };
	private int[] selecticonindex = { R.drawable.tab_1_1, R.drawable.tab_2_2,
			R.drawable.tab_3_3, R.drawable.tab_4_4, R.drawable.tab_5_5 };
	
	public HomeFragment hf;
	public ShoppingBagFragment sbf;
	public BrandFragment bf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mac = MainActivity.this;
		
		MyApplicationJuHe.addActivity(MainActivity.this);
		Intent intent = getIntent();
		// The extra arrives as a string such as "3". A missing extra keeps tab 0, while a
		// non-numeric value makes parseInt throw.
		String strinder = intent.getStringExtra("selectindex");
		if (strinder != null) {
			selectindex = Integer.parseInt(strinder);
		}
		lin_closelogin = (LinearLayout) findViewById(R.id.lin_closelogin);
		InitViewPager();
		getPageImg();
		// Built once and only written to the log.
		String device =  getDeviceInfo(this);
		Log.e("device",device+"");
	}

			/**
			 * Starts the screen for tab state (0 home, 1 brand, 2 classification, 3 shopping bag,
			 * 4 personal page) with no transition animation. state must be 0..4; any other value
			 * leaves intent null and putExtra throws. The shared isExit flag is cleared first, so
			 * a back press made before the switch does not count toward exiting.
			 */
			public void setHomeActivity(int state) {
				Intent intent = null;
				switch (state) {
				case 0:
					intent = new Intent(MainActivity.this, MainActivity.class);
					break;
				case 1:// 品牌
					intent = new Intent(MainActivity.this, BrandFragment.class);
					break;
				case 2:
					intent = new Intent(MainActivity.this,
							ClassificationFragment.class);
					break;
				case 3:
					 intent = new Intent(MainActivity.this,
							 ShoppingBagFragment.class);
					break;
				case 4:
					intent = new Intent(MainActivity.this, IFragment.class);
					break;
				}
				MainGuideActivity.mga.isExit = false;
				intent.putExtra("selectindex", state + "");
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
			
			
			// 获取deviced信息
			public  String getDeviceInfo(Context context) {
		        // Returns JSON with "mac" and "device_id". device_id falls back to the Wi-Fi MAC
		        // when the telephony ID is empty, then to ANDROID_ID. Any exception, such as a
		        // missing permission, is printed and null is returned.
		        try{      
		          org.json.JSONObject json = new org.json.JSONObject();
		          android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context  
		              .getSystemService(Context.TELEPHONY_SERVICE);  
		          String device_id = tm.getDeviceId();  
		          android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);   
		          String mac = wifi.getConnectionInfo().getMacAddress(); 
		          json.put("mac", mac);
		          if( TextUtils.isEmpty(device_id) ){  
		            device_id = mac;
		          }
		          if( TextUtils.isEmpty(device_id) ){  
		            device_id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);   
		          }  
		          json.put("device_id", device_id);
		          return json.toString();  
		        }catch(Exception e){
		          e.printStackTrace();  
		        }
		        return null;
		      }  
				 
			/**
			 * Only HomeFragment is added, so the pager has a single page; the other tabs are
			 * separate activities started through setHomeActivity. Swiping and scroll animation
			 * are controlled through MyViewPager's own setters.
			 */
			private void InitViewPager() {
				mPager = (MyViewPager) findViewById(R.id.vPagers);
				mPager.setNoScroll(true);
				ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
				hf = new HomeFragment();
				fragmentList.add(hf);
				MyFragmentPagerAdapter mypa = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList);
				mPager.setAdapter(mypa);
				mPager.setOnPageChangeListener(new MyOnPageChangeListener());
				mPager.setOffscreenPageLimit(4);
				mPager.setNoSmoothScroll(true);
				grid_view = (GridView) findViewById(R.id.grid_views);
				mybaseapdapter = new MyBaseAdapter();
				grid_view.setAdapter(mybaseapdapter);
				grid_view
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// Position 4 is the personal tab. With no stored login (maplogin
								// null), it opens LoginActivity instead of switching screens.
								if (arg2 == 4
										&& MainGuideActivity.mga.maplogin == null) {
									Intent intent = new Intent(
											MainActivity.this,
											LoginActivity.class);
									startActivity(intent);
									FactoryTools.setToastShow(getApplicationContext(), "请先登录哟");
								} else {
									if (arg2 < 5) {
									mac.setHomeActivity(arg2);
									}
								}
							}
						});
				lin_closelogin.setBackgroundColor(this.getResources().getColor(
						R.color.reds));
				// An alpha of 100 out of 255 makes the bar's red background translucent.
				lin_closelogin.getBackground().setAlpha(100);
				// These listeners depend on the child order in the layout: child 0 closes the bar
				// with a 500 ms fade, and child 2 opens the login screen.
				lin_closelogin.getChildAt(0).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AnimationSimple.disappear(lin_closelogin, 500);
								lin_closelogin.setVisibility(View.GONE);
							}
						});
				lin_closelogin.getChildAt(2).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View paramView) {
								Intent intent = new Intent(MainActivity.this,
										LoginActivity.class);
								startActivity(intent);

							}
						});

		}

		// 获取首页广告图
		private void getPageImg() {
			// Created here on the UI thread, so handleMessage runs there even though the Timer
			// below fires on its own thread.
			final Handler mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Over 4000 ms the image fades from fully opaque to transparent while growing
					// from 1x to 1.2x. fillAfter keeps it invisible and enlarged once the
					// animation ends.
					AlphaAnimation ap = new AlphaAnimation(1, 0);
					ap.setDuration(4000);
					ap.setFillAfter(true);
					AnimationSet set = new AnimationSet(true);
					set.addAnimation(AnimationSimple.scale(null, 4000, 1f, 1.2f));
					// 第一个参数为方向，第二个参数为时间，第三四个参数为从多大到多大的缩放，不够的话可以自己添加
					set.addAnimation(ap);
					set.setFillAfter(true);
					set.setFillEnabled(true);
					findViewById(R.id.img_iv).startAnimation(set);
					set.startNow();
					super.handleMessage(msg);

				}

			};
			Timer timer = new Timer();
			// Fires once, 1000 ms after onCreate.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					mHandler.sendMessage(new Message());

				}
			}, 1000);
		
		}

		private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				selectindex = arg0;
				// Entering the shopping-bag page while its edit button reads "完成" (done) clicks
				// that button to leave edit mode. This reads ShoppingBagFragment.sfa, which is set
				// in ShoppingBagFragment.onCreate.
				if(selectindex==3){
					if(ShoppingBagFragment.sfa.txt_ebi.getText().toString().equals("完成")){
						ShoppingBagFragment.sfa.txt_ebi.performClick();
					}
				}
				// Redraws the tab grid so the tab at the new selectindex gets the highlighted
				// icon.
				mybaseapdapter.notifyDataSetChanged();

			}
		}

		// 退出监听事件
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Exiting needs two back presses within 3000 ms. The first press shows a toast and
			// sets the shared isExit flag, and a handler clears the flag after the delay. A second
			// press while the flag is still set calls MyApplicationJuHe.exit().
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (MainGuideActivity.mga.isExit) {
					MyApplicationJuHe.exit();
				} else {
					Toast.makeText(getApplicationContext(), "再按一次退出任性点",
							Toast.LENGTH_SHORT).show();
					MainGuideActivity.mga.isExit = true;
					Handler handler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							MainGuideActivity.mga.isExit = false;
						}

					};
					handler.sendEmptyMessageDelayed(0, 3000);
				}
			} else {
				// Keys other than back keep the default handling.
				return super.onKeyDown(keyCode, event);
			}
			return false;
		}

		@Override
		protected void onRestart() {
			// Empties the activity list kept on MainGuideActivity each time this screen returns
			// from the stopped state.
			MainGuideActivity.mga.lisactivity.clear();
			super.onRestart();
		}

		@Override
		protected void onResume() {
			super.onResume();
			// Analytics session tracking, paired with the matching call in onPause.
			MobclickAgent.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}

		private class MyBaseAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return strtitle.length;
			}

			@Override
			public Object getItem(int arg0) {
				return strtitle[arg0];
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}

			@Override
			public View getView(int arg0, View arg1, ViewGroup arg2) {
				ViewHolder vh;
				// Inflates item_menu only when no recycled view is passed in. The ViewHolder
				// caches children by index 0, 1 and 2, so the layout must keep that order.
				if (arg1 == null) {
					vh = new ViewHolder();
					LinearLayout lin = (LinearLayout) LayoutInflater.from(
							MainActivity.this).inflate(R.layout.item_menu, null);
					vh.img_vi = (ImageView) lin.getChildAt(0);
					vh.img_vis = (ImageView) lin.getChildAt(1);
					vh.txt_titles = (TextView) lin.getChildAt(2);
					arg1 = lin;
					arg1.setTag(vh);
				} else {
					vh = (ViewHolder) arg1.getTag();
				}
				// The selected tab shows only img_vi with the highlighted icon and hides its
				// title; the other tabs show a grey title and the normal icon. With selectindex 3,
				// position 3 shows tab_4_4 alone, while positions 0, 1, 2 and 4 show tab_1, tab_2,
				// tab_3 and tab_5 with their text.
				if (selectindex == arg0) {
					vh.img_vi.setImageResource(selecticonindex[arg0]);
					vh.txt_titles.setTextColor(MainActivity.this.getResources().getColor(
							R.color.reds));
					vh.txt_titles.setVisibility(View.GONE);
					vh.img_vi.setVisibility(View.VISIBLE);
					vh.img_vis.setVisibility(View.GONE);
				} else {
					vh.txt_titles.setTextColor(MainActivity.this.getResources().getColor(
							R.color.grays));
					vh.txt_titles.setVisibility(View.VISIBLE);
					vh.img_vi.setVisibility(View.GONE);
					vh.img_vis.setVisibility(View.VISIBLE);
					vh.img_vis.setImageResource(iconindex[arg0]);
				}
				vh.txt_titles.setText(strtitle[arg0]);
				return arg1;
			}

			class ViewHolder {
				ImageView img_vi;
				ImageView img_vis;
				TextView txt_titles;

			}
		}
}
