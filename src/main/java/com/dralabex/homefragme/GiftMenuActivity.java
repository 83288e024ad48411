/*
 * Shows a paged two-column grid of goods fetched from the server, with a three-tab sort bar above
 * it. A tab tap, a pull-down or a pull-up changes selectindex, orderby or pages and then calls
 * getLoadDate, which requests 20 items starting at offset (pages-1)*20 and handles the reply on a
 * Handler. The shared refbol flag keeps one request in flight at a time; the handler clears it,
 * replaces or appends pagedata, turns pull-up loading on or off and redraws the goods grid. The
 * sort-bar adapter reads selectindex and orderby to draw the highlight and the price arrow, and a
 * rightward swipe anywhere finishes the activity.
 */
package com.dralabex.homefragme;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.cymero.MyFragmentPagerAdapter;
import com.braberia.MyProgressDialog;
import com.braberia.MyViewPager;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullableGridView;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GiftMenuActivity extends FragmentActivity {
	private Dialog MyLoadDialog;
	private GridView grid_view;
	private PullableGridView gridview;
	public MyViewPager mPager;// 页卡内容
	private MyAdapter myadapter;
	/**
	 * Tab labels; the array length sets the sort bar's column count, and index 2 is the price tab,
	 * the only one that shows a direction arrow.
	 */
	private String[] datalis = new String[] { "人气", "销量", "价格" };
	/**
	 * Index of the highlighted tab; getLoadDate also uses it to pick the orderby request
	 * parameter.
	 */
	private int selectindex = 0;
	/**
	 * One-based page number; page n requests items starting at offset (n-1)*20, and page 1
	 * replaces the list instead of appending to it.
	 */
	private int pages = 1;
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();// 当前页面的商品列表
	private PullToRefreshLayout mPullGridView;
	private String strindexclass = null;
	private Map<String, String> mapbrand;
	/**
	 * Price sort direction: 0 when another tab is chosen, 1 for the up arrow, 2 for the down
	 * arrow; sent unchanged as orderby only while selectindex is 2.
	 */
	private int orderby = 0;
	private BitmapUtils bitmapUtils = null;
	private Boolean refbol = false;//刷新判断,防止同时刷新
	private MyBaseAdapter mba = null;
	private int heightpx = 0;//商品图片高度
	/**
	 * Touch coordinates, x1/y1 recorded on finger down and x2/y2 on finger up in
	 * dispatchTouchEvent to detect a back swipe.
	 */
	float x1, x2, y1, y2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brandmenu);
		MainGuideActivity.mga.lisactivity.add(this);

		bitmapUtils = new BitmapUtils(GiftMenuActivity.this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);

		TextView txt_titiles = ((TextView) findViewById(R.id.txt_titiles));
		txt_titiles.setText("礼物");
		ImageView image_returns = (ImageView) findViewById(R.id.image_returns);
		image_returns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 排序选择
		grid_view = (GridView) findViewById(R.id.grid_view);
		myadapter = new MyAdapter();
		grid_view.setNumColumns(datalis.length);
		grid_view.setAdapter(myadapter);
		// A transparent selector leaves the adapter's red text and underline as the only mark of
		// the chosen tab.
		grid_view.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The price tab (index 2) bypasses the same-tab check, so tapping it again flips
				// the sort direction between 1 and 2; the other tabs force orderby 0. No tab
				// changes while a load is in flight, since getLoadDate would refuse it.
				if (!refbol && (selectindex!=position || position==2)) {
					if (position == 2) {
						if (orderby == 1) {
							orderby = 2;
						} else {
							orderby = 1;
						}
					} else {
						orderby = 0;
					}
					selectindex = position;
					// Resetting to page 1 makes the handler replace pagedata instead of appending
					// to it; the dialog shown next is dismissed by that handler.
					pages = 1;
					myadapter.notifyDataSetChanged();
					MyLoadDialog = MyProgressDialog.MyLoadShowDialog(GiftMenuActivity.this, null);
					getLoadDate();
				}
			}
		});
		// 商品列表
		mPullGridView = (PullToRefreshLayout) findViewById(R.id.grid_pullref);
		gridview = (PullableGridView) findViewById(R.id.pullablegridview);
		// 重要改两列
		gridview.setNumColumns(2);
		gridview.setVerticalScrollBarEnabled(false);// 精确去掉滚动条
		int pid = FactoryTools.dip2px(GiftMenuActivity.this, 10);
		gridview.setPadding(pid, pid, pid, pid);
		gridview.setVerticalSpacing(20);
		gridview.setHorizontalSpacing(20);

		mba = new MyBaseAdapter();
		gridview.setAdapter(mba);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GiftMenuActivity.this, BabyDetailsActivity.class);
				// The tapped item's map from pagedata.data, the same list the grid shows, is
				// passed to the detail screen under the key mapbrand.
				intent.putExtra("mapbrand", (Serializable) pagedata.data.get(position));
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});

		mPullGridView.setOnRefreshListener(new PullToRefreshListener());

		final ImageView image_totops = (ImageView) findViewById(R.id.image_totops);
		// Alpha 100 out of 255 makes the back-to-top button's background translucent.
		image_totops.getBackground().setAlpha(100);
		image_totops.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gridview.setSelection(0);// 返回顶部
			}
		});
		//停止滑动加载图片
		gridview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true, new AbsListView.OnScrollListener() {
			private int lastVisibleItemPosition = 0;// 标记上次滑动位置

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The button appears when scrolling down and hides only when scrolling up reaches
				// position 0; for example, with the last position at 5 and now 3, the method
				// returns early and keeps 5, and only reaching 0 hides the button and stores 0.
				if (firstVisibleItem > lastVisibleItemPosition) {
					image_totops.setVisibility(View.VISIBLE);
				} else {
					if (firstVisibleItem >= lastVisibleItemPosition || gridview.getFirstVisiblePosition() != 0) {
						return;
					}
					image_totops.setVisibility(View.GONE);
				}
				lastVisibleItemPosition = firstVisibleItem;
			}
		}));
		
		int[] windowsp = FactoryTools.getWindowManager(GiftMenuActivity.this);
		// Image height is half the second value from getWindowManager minus twice the 10dp
		// padding, then 10 px more; for example, 1920 with 10dp = 30 px gives 960 - 60 - 10 = 890.
		heightpx = windowsp[1] / 2 - (FactoryTools.dip2px(GiftMenuActivity.this, 10) * 2);
		heightpx = heightpx - 10;

		// First load: page 1 of the popularity tab, with orderby 0.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(GiftMenuActivity.this, null);
		getLoadDate();
	}

	/**
	 * Does nothing while refbol is set; otherwise it sets the flag, sends the request and leaves
	 * clearing the flag to the handler. The handler is built here on the calling UI thread, so its
	 * updates run there.
	 */
	private void getLoadDate() {
if (!refbol) {
refbol=true;
	final Gson gson = new Gson();
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			refbol=false;
			try {
				MyLoadDialog.dismiss();
				// Both pull gestures are finished: one refused while this load ran ends with it.
				mPullGridView.refreshFinish(PullToRefreshLayout.SUCCEED);
				mPullGridView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				String json = (String) msg.obj;
				// The literal reply "exception" marks a failed request; stepping pages back undoes
				// the increment made by onLoadMore so the same page is asked for again.
				if (json.equals("exception")) {
					Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
					if (pages > 1)
						pages--;
					return;
				}
				Type type = new TypeToken<ListCommodity<Map<String, String>>>() {
				}.getType();
				ListCommodity<Map<String, String>> liscomm = gson.fromJson(json, type);
				// Page 1 takes the parsed object whole; later pages append its items and take its
				// count.
				if (pages == 1) {
					pagedata = liscomm;
				} else {
					pagedata.data.addAll(liscomm.data);
					pagedata.count = liscomm.count;
				}
				if (pagedata.data.size() == 0) {
					Toast.makeText(getApplicationContext(), "暂无宝贝列表", Toast.LENGTH_SHORT).show();
				}
				// Pull-up stays enabled only while more pages remain; for example, if
				// getPageCount() returns 3 and pages is 3, loading more is switched off.
				if (pagedata.getPageCount() > pages) {
					mPullGridView.setLoadpullUp(true);
				} else {
					mPullGridView.setLoadpullUp(false);
				}
				mba.notifyDataSetChanged();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				if (pages > 1)
					pages--;
			}
			// The early return above skips this; only the normal and catch paths get here.
			super.handleMessage(msg);
		}
	};
	Map<String, String> parms = new HashMap<String, String>();
	// The offset grows in steps of 20, matching the fixed 20 sent as to; for example, page 3 sends
	// from 40.
	parms.put("from", ((pages - 1) * 20) + "");
	parms.put("to", "20");
	// Tab 0 sends 4 and tab 1 sends 6; the price tab sends the current orderby, which is 1 or 2.
	switch (selectindex) {
	case 0:
		parms.put("orderby", "4");
		break;
	case 1:
		parms.put("orderby", "6");
		break;
	case 2:
		parms.put("orderby", orderby + "");
		break;
	}
	HttpUtils.sendGetMessage(parms, HttpUtils.path + "good/get", mHandler,
			GiftMenuActivity.this);
}
	}

	/**
	 * Page changes only move the tab highlight through selectindex; they do not reload the goods.
	 */
	private void InitViewPager() {
		mPager = (MyViewPager) findViewById(R.id.vPager);
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		MyFragmentPagerAdapter mypa = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		mPager.setAdapter(mypa);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				selectindex = arg0;
				myadapter.notifyDataSetChanged();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * A swipe counts when the finger moves right by more than 50 px and drifts under 50 px
	 * vertically either way; for example, down at (100,400) and up at (200,430) finishes the
	 * activity, and returning true keeps the up event from reaching the views below.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = ev.getX();// 当手指按下的时候
			y1 = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			x2 = ev.getX();// 当手指离开的时候
			y2 = ev.getY();
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end calls are paired in onResume and onPause so each visit is timed under
		// the same page name.
		MobclickAgent.onPageStart("商品展示");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品展示");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// A load dialog still showing is dismissed before the activity's window goes away.
		if (MyLoadDialog != null && MyLoadDialog.isShowing())
			MyLoadDialog.dismiss();
		super.onDestroy();
	}

	class PullToRefreshListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作; while a load is in flight getLoadDate refuses, so the page stays
			if (!refbol)
				pages = 1;
			getLoadDate();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// pages is raised before the request, unless getLoadDate is skipped because a load
			// is running; a failed load takes it back.
			if (!refbol)
				pages++;
			getLoadDate();
		}
	}

	/**
	 * Draws the sort tabs from datalis, styling them from selectindex and orderby, and is
	 * refreshed through notifyDataSetChanged after a tab tap.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datalis.length;
		}

		@Override
		public Object getItem(int position) {
			return datalis[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			String txt = datalis[position];
			if (convertView == null) {
				convertView = LayoutInflater.from(GiftMenuActivity.this).inflate(R.layout.item_grdorder, null);
				holder = new ViewHolder();
				holder.view_notebook = convertView.findViewById(R.id.view_notebook);
				holder.txt_notebook = (TextView) convertView.findViewById(R.id.txt_notebook);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The arrow appears only on the price tab once a direction is set: orderby 1 adds ↑
			// and 2 adds ↓.
			if (position == 2&&orderby!=0){
				if(orderby==1)
					holder.txt_notebook.setText(txt+" ↑");
				else
					holder.txt_notebook.setText(txt+" ↓");
			}else
				holder.txt_notebook.setText(txt);
			if (selectindex == position) {
				holder.txt_notebook.setTextColor(getResources().getColor(R.color.reds));
				holder.view_notebook.setBackgroundColor(getResources().getColor(R.color.reds));
			} else {
				holder.txt_notebook.setTextColor(Color.BLACK);
				holder.view_notebook.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		class ViewHolder {
			TextView txt_notebook;
			View view_notebook;
		}
	}
	
	/**
	 * Reads pagedata.data on every call, so a list replaced by the handler shows on the next
	 * notifyDataSetChanged.
	 */
	private class MyBaseAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return pagedata.data.size();
		}

		@Override
		public Object getItem(int position) {
			return pagedata.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Map<String, String> goods = pagedata.data.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(GiftMenuActivity.this).inflate(R.layout.item_bady, null);
				holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
				holder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
				holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				holder.txt_zan = (TextView) convertView.findViewById(R.id.txt_zan);
				holder.txt_xiao = (TextView) convertView.findViewById(R.id.txt_xiao);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 重要动态显示图片大小，如果适配器不加载会自动控件大小
			LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) holder.img_head.getLayoutParams();
			rp.height = heightpx;
			holder.txt_title.setText(goods.get("title"));
			holder.txt_price.setText(goods.get("minprice") + "");
			holder.txt_zan.setText("♡ " + goods.get("collectioncount"));
			holder.txt_xiao.setText("销量 " + goods.get("sales"));
			// The simg value is loaded into the image by bitmapUtils, which shows default_1 until
			// the image arrives.
			bitmapUtils.display(holder.img_head, goods.get("simg"));

			return convertView;
		}

		class ViewHolder {
			ImageView img_head;
			TextView txt_title;
			TextView txt_price;
			TextView txt_zan;
			TextView txt_xiao;
		}
	}
}
