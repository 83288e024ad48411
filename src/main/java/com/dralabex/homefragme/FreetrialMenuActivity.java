/*
 * Shows a two-column grid of goods loaded page by page from the server, under a three-tab sort bar
 * for popularity, sales and price. Tab taps, pull-to-refresh and load-more each set pages,
 * selectindex and orderby, then call getLoadDate. getLoadDate sends a GET request, and its Handler
 * parses the JSON reply into pagedata, replacing it for page 1 and appending for later pages, then
 * refreshes the grid. The refbol flag and the loads counter keep overlapping requests apart. A
 * right swipe closes the screen, and resume and pause report to MobclickAgent.
 */
package com.dralabex.homefragme;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.beldeto.PullToRefreshLayout.OnRefreshListener;
import com.beldeto.PullableGridView;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FreetrialMenuActivity extends FragmentActivity {

	private GridView grid_view;
	/**
	 * Tab labels for popularity, sales and price; their count also sets the tab bar's column
	 * count.
	 */
	private String datalis[] = { "人气", "销量", "价格" };
	/**
	 * Index of the selected tab; it picks the orderby value sent and which tab is drawn red.
	 */
	private int selectindex = 0;
	private PullableGridView gridview;
	/**
	 * One-based page number; a request's offset is (pages - 1) * 20, so page 3 starts at row 40.
	 */
	private int pages = 1;
	/** Counts the requests sent; a reply to any but the last one is left unread. */
	private int loads = 0;
	private MyAdapter myadapter;
	/**
	 * Rows shown in the goods grid; the whole object is replaced when page 1 arrives.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();
	// 滚动翻页效果
	public MyViewPager mPager;
	private String strindexclass = null;
	/**
	 * Zero for the popularity and sales tabs; on the price tab it flips between 1 (shown with ↑)
	 * and 2 (shown with ↓).
	 */
	private int orderby = 0;
	private BitmapUtils bitmapUtils = null;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_brandmenu);
		MainGuideActivity.mga.lisactivity.add(this);

		// Must be built before InitGrid, whose scroll listener and item images use it.
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		TextView txt_titiles = (TextView) findViewById(R.id.txt_titiles);
		txt_titiles.setText("礼物");
		ImageView image_returns = (ImageView) findViewById(R.id.image_returns);
		image_returns.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 初始化内容
		InitGrid();
		// Created before the first load because the reply handler dismisses it.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		getLoadDate();
		
	}

	private void getLoadDate() {
		// Guard against overlapping requests: while one is in flight, further refresh or
		// load-more is dropped (a tab tap clears it, and the earlier reply is then left unread).
		// The handler clears the flag, so a request that never calls back leaves the list stuck.
		if (refbol) {
			return;
		}
		refbol = true;
		// Each request keeps its own number so its handler can tell whether a newer request has
		// replaced it.
		final int load = ++loads;
		final Gson gson = new Gson();
		@SuppressLint("HandlerLeak")
		final Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// A reply for a sort left since is dropped; it only ends the pull it answers.
				if (load != loads) {
					// refbol is left set here because the newer request still owns it.
					mPullGridView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					return;
				}
				refbol = false;
				try {
					MyLoadDialog.dismiss();
					// Page 1 came from a refresh or tab change, so the refresh spinner ends;
					// otherwise the load-more spinner ends.
					if (pages == 1) {
						mPullGridView.refreshFinish(PullToRefreshLayout.SUCCEED);
					} else {
						mPullGridView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
					String outString = (String) msg.obj;
					// The literal "exception" is the failure marker this handler checks for.
					// Rolling pages back lets the next pull re-request the same page: pages 3
					// fails, becomes 2, and the next load-more asks for 3 again.
					if (outString.equals("exception")) {
						if (pages > 1) {
							pages--;
						}
						Toast.makeText(getApplicationContext(),
								R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					ListCommodity<Map<String, String>> liscomm = gson.fromJson(
							outString,
							new TypeToken<ListCommodity<Map<String, String>>>() {
							}.getType());
					// Page 1 replaces the list; later pages append their rows and take the newest
					// count.
					if (pages == 1) {
						pagedata = liscomm;
					} else {
						pagedata.data.addAll(liscomm.data);
						pagedata.count = liscomm.count;
					}
					if (pagedata.data.size() == 0) {
						Toast.makeText(getApplicationContext(), "暂无宝贝列表",
								Toast.LENGTH_SHORT).show();
					}
					// Pull-up loading stays on only while the reply reports more pages than have
					// been loaded.
					if (pagedata.getPageCount() > pages) {
						mPullGridView.setLoadpullUp(true);
					} else {
						mPullGridView.setLoadpullUp(false);
					}
					mba.notifyDataSetChanged();
				} catch (Exception e) {
					// A parse or view error also rolls back the page, as the failure marker does
					// above.
					if (pages > 1) {
						pages--;
					}
					Toast.makeText(getApplicationContext(),
							R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		// from is the row offset (page 1 gives 0, page 2 gives 20); to is always 20.
		parms.put("from", (pages - 1) * 20 + "");
		parms.put("to", "20");
		// Popularity sends orderby 4 and sales sends 6; the price tab sends the current orderby, 1
		// or 2.
		switch (selectindex) {
		case 0: // 人气
			parms.put("orderby", "4");
			break;
		case 1: // 销量
			parms.put("orderby", "6");
			break;
		case 2:// 价格
			parms.put("orderby", orderby + "");
			break;
		default:
			break;
		}
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "good/get", mHandler,
				this);
	}

	/**
	 * Adapter for the sort tab bar, one cell per label in datalis.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datalis.length == 0 ? 0 : datalis.length;
		}

		@Override
		public Object getItem(int position) {
			return datalis[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final String txt = datalis[position];
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(FreetrialMenuActivity.this)
						.inflate(R.layout.item_grdorder, null);
				vh = new ViewHolder();
				vh.view_notebook = convertView
						.findViewById(R.id.view_notebook);
				vh.txt_notebook = (TextView) convertView
						.findViewById(R.id.txt_notebook);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Only the price tab shows a direction arrow, and only once it has been tapped.
			if (position == 2 && orderby != 0) {
				if (orderby == 1) {
					vh.txt_notebook.setText(txt + " ↑");
				} else {
					vh.txt_notebook.setText(txt + " ↓");
				}
			} else {
				vh.txt_notebook.setText(txt);
			}
			// The selected tab gets red text and a red indicator view; the others get black text
			// and no indicator.
			if (selectindex == position) {
				vh.txt_notebook.setTextColor(getResources().getColor(
						R.color.reds));
				vh.view_notebook.setBackgroundColor(getResources().getColor(
						R.color.reds));
			} else {
				vh.txt_notebook.setTextColor(Color.BLACK);
				vh.view_notebook.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

		class ViewHolder {
			View view_notebook;
			TextView txt_notebook;
		}
	}

	private Dialog MyLoadDialog;
	private PullToRefreshLayout mPullGridView;
	/**
	 * Sets up the tab bar, the goods grid, its pull-to-refresh, the back-to-top button and the
	 * scroll listener.
	 */
	private void InitGrid() {
		grid_view = (GridView) findViewById(R.id.grid_view);

		myadapter = new MyAdapter();
		grid_view.setNumColumns(datalis.length);
		grid_view.setAdapter(myadapter);
		grid_view.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Repeated price taps give 0 → 1 → 2 → 1; any other tab resets orderby to 0.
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
				pages = 1;
				// Clears the rows at once so old results are not shown under the new sort.
				pagedata.data.clear();
				myadapter.notifyDataSetChanged();
				mba.notifyDataSetChanged();
				// The old dialog is dismissed before a new one is shown, so only one is ever open.
				MyLoadDialog.dismiss();
				MyLoadDialog = MyProgressDialog
						.MyLoadShowDialog(FreetrialMenuActivity.this, null);
				// A request still in flight is for the old sort: its reply goes unread, so the
				// new sort's request is sent at once.
				refbol = false;
				getLoadDate();
			}
		});
		
		mPullGridView = (PullToRefreshLayout) findViewById(R.id.grid_pullref);
		gridview = (PullableGridView) findViewById(R.id.pullablegridview);
		gridview.setNumColumns(2);
		gridview.setVerticalScrollBarEnabled(false);
		// 10dp of padding on all four sides, in pixels.
		int pid = FactoryTools.dip2px(this, 10);
		gridview.setPadding(pid, pid, pid, pid);// 参数依次是：左、上、右、下
		gridview.setVerticalSpacing(20);
		gridview.setHorizontalSpacing(20);

		mba = new MyBaseAdapter();
		gridview.setAdapter(mba);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FreetrialMenuActivity.this,
						BabyDetailsActivity.class);
				// Passes the tapped row's map to the detail screen under the key "mapbrand".
				intent.putExtra("mapbrand", (Serializable) pagedata.data
						.get(position));
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right,
						R.anim.push_out_left);
			}
		});
		mPullGridView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh always restarts from page 1; if a request is still running,
				// getLoadDate drops this call.
				pages = 1;
				getLoadDate();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// While a request runs this pull is refused; a failed page is rolled back in the
				// handler, so the next pull asks for it again.
				if (refbol) {
					// Ends the pull at once with FAIL so the spinner does not hang.
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					return;
				}
				pages++;
				getLoadDate();
			}
		});
		
		//置顶
		final ImageView image_totops = (ImageView) this
				.findViewById(R.id.image_totops);
		// Alpha 100 out of 255 makes the button's background partly see-through.
		image_totops.getBackground().setAlpha(100);
		image_totops.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gridview.setSelection(0);
			}
		});
		
		// PauseOnScrollListener takes bitmapUtils so image loading can be paused during scrolling,
		// and it passes scroll events on to the inner listener.
		gridview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				false, true, new AbsListView.OnScrollListener() {
					// 上次记录的首个可见项位置
					private int lastVisibleItemPosition = 0;
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// The button shows when the first visible item moves down and hides only
						// when scrolling up reaches the top. Other scrolls return before saving
						// the position, so a scroll from 0 to 4 shows it and a later scroll from 4
						// back to 0 hides it.
						if (firstVisibleItem > lastVisibleItemPosition) {
							image_totops.setVisibility(View.VISIBLE);
						} else if (firstVisibleItem < lastVisibleItemPosition&& gridview.getFirstVisiblePosition() == 0) {
							image_totops.setVisibility(View.GONE);
						} else {
							return;
						}
						lastVisibleItemPosition = firstVisibleItem;
					}
				}));
		
	}
	
	// 加载中标记
	private Boolean refbol = false;
	private MyBaseAdapter mba = null;
	private Map<String, String> mapbrand;// 宝贝详情数据对象
	/**
	 * Adapter for the goods grid; it reads pagedata.data directly, so each change to that list
	 * needs notifyDataSetChanged.
	 */
	private class MyBaseAdapter extends BaseAdapter {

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

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Map<String, String> goods = pagedata.data.get(position);
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(FreetrialMenuActivity.this).inflate(R.layout.item_bady, null);
				vh.img_head=(ImageView) convertView.findViewById(R.id.img_head);
				vh.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
				vh.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				vh.txt_zan = (TextView) convertView.findViewById(R.id.txt_zan);
				vh.txt_xiao=(TextView) convertView.findViewById(R.id.txt_xiao);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// 显示大小
			LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) vh.img_head.getLayoutParams();
			// Image height is half of the second value from getWindowManager, minus twice 10dp and
			// 10 more pixels.
			rp.height = FactoryTools.getWindowManager(FreetrialMenuActivity.this)[1] / 2 - FactoryTools.dip2px(FreetrialMenuActivity.this, 10) * 2 - 10;

			vh.txt_title.setText(goods.get("title"));
			vh.txt_price.setText(goods.get("minprice")+"");
			vh.txt_zan.setText("♡ "+goods.get("collectioncount"));
			vh.txt_xiao.setText("销量 "+goods.get("sales"));
			// bitmapUtils fetches the image from the row's "simg" URL and shows the default
			// picture while it loads.
			bitmapUtils.display(vh.img_head, goods.get("simg"));
			return convertView;
		}

		class ViewHolder {
			ImageView img_head;
			TextView txt_price;
			TextView txt_title;
			TextView txt_zan;
			TextView txt_xiao;
		}
	}
	
	private void InitViewPager() {
		mPager = (MyViewPager) findViewById(R.id.vPager);
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		android.support.v4.app.FragmentManager fragsgr = getSupportFragmentManager();
		MyFragmentPagerAdapter mypa = new MyFragmentPagerAdapter(fragsgr,
				fragmentList);
		mPager.setAdapter(mypa);
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				selectindex = index;
				myadapter.notifyDataSetChanged();
			}
		});
	}

	// 右滑关闭
	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;

	/**
	 * A press that lifts more than 50 px to the right of where it went down, with under 50 px of
	 * vertical drift, closes the screen. Down at (100,300) and up at (180,320) gives dx 80 and dy
	 * 20, so finish runs. Returning true keeps that up event from the child views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name reported to analytics must match the one in onPause so the page's start
		// and end pair up.
		MobclickAgent.onPageStart("商品展示"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品展示");
		MobclickAgent.onPause(this);
	}
}
