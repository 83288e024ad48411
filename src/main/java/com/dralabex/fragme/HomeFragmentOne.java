/*
 * Shows a pull-to-refresh list of activities loaded page by page over HTTP, with a five-cell menu
 * grid above it. onCreateView wires the list, its adapter, the refresh layout, the back-to-top
 * button and the grid, then calls getLoadDate for page 1. getLoadDate sends the request with an
 * offset taken from pages, and its Handler parses the JSON into pagedata, which MyBaseAdapter
 * reads by position. Binding a row stores a status code in the row's ViewHolder, and the list's
 * click listener reads that code to open the details screen or show a toast. getViewPagers and
 * getTimerPager build an image banner with a dot indicator and a timer that advances it.
 */
package com.dralabex.fragme;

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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.dralabex.homefragme.GiftMenuActivity;
import com.dralabex.homefragme.RaidersDetailsActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cymero.MyPagerAdapter;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullToRefreshLayout.OnRefreshListener;
import com.beldeto.PullableScrollListView;
import com.beldeto.PullableScrollView;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页的第一个跳转的fragment
 */
public class HomeFragmentOne extends Fragment {
	// 宿主Activity
	private FragmentActivity fa;
	/**
	 * Root view inflated once in onCreateView and returned; every findViewById lookup in this
	 * class goes through it.
	 */
	private View messageLayout;
	// 控件
	private PullableScrollListView listView;
	// 加载框
	private Dialog MyLoadDialog;
	// 更新
	private PullToRefreshLayout ptrf;

	/**
	 * One-based page number; getLoadDate turns it into a request offset, and the response handler
	 * treats 1 as "replace the rows" rather than "append".
	 */
	private int pages = 1;
	/**
	 * Holds every row loaded so far across pages; the adapter and the click listener both index
	 * into data by list position, so they always refer to the same row.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();// 集合接收
	/**
	 * Shared image loader, also passed to PauseOnScrollListener so it can pause loading during
	 * flings.
	 */
	private BitmapUtils bitmapUtils = null;// 显示图片
	private MyBaseAdapter mba;
	private PullableScrollView pull_scr;
	/**
	 * Value FactoryTools.dip2px returns for 10; used as list padding on all four sides and
	 * subtracted twice from the width when sizing row images.
	 */
	private int pid;
	// 宫格，Viewpager
	private GridView grid_class;
	private ViewPager pgv_img;
	private TextView tv_pager;
	// 分类
	private String[] strtitle = { "精选", "礼物", "许愿池", "任性淘", "免费试用" };
	/**
	 * Parallel to strtitle: grid cell i shows iconindex[i] with strtitle[i].
	 */
	private int[] iconindex = { R.drawable.home_1, R.drawable.home_2,
			R.drawable.home_3, R.drawable.home_4, R.drawable.home_5 };
	private List<View> pagerViews = new ArrayList<View>();

	/**
	 * Starts at -1 so that the timer handler, which increments before use, moves to page 0 on its
	 * first tick.
	 */
	private int pagerIndex = -1;// 记录viewpager的位置

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fa = this.getActivity();
		// 初始化
		messageLayout = inflater.inflate(R.layout.fragment_homeone, container,
				false);
		bitmapUtils = new BitmapUtils(fa);
		// The same placeholder is shown while an image loads and when loading fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_2);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_2);
		//滑动的控件，做了效果
		listView = (PullableScrollListView) messageLayout
				.findViewById(R.id.pullablelistview);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setDivider(new ColorDrawable(Color.WHITE));
		listView.setDividerHeight(35);
		pid = FactoryTools.dip2px(fa, 10);
		listView.setPadding(pid, pid, pid, pid);
		listView.setVerticalScrollBarEnabled(false);
		mba = new MyBaseAdapter();
		listView.setAdapter(mba);
		//设置点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The holder was set in MyBaseAdapter.getView, and activitys is recomputed on
				// every bind, so it describes the item now shown at arg2.
				MyBaseAdapter.ViewHolder vh = ((MyBaseAdapter.ViewHolder) arg1
						.getTag());
				// 0 means the activity is running (with or without a countdown), -1 not started
				// yet, and 1 already ended.
				if (vh.activitys == 0) {
					//进入第二个界面
					Intent intent = new Intent(fa, RaidersDetailsActivity.class);
					// 代入数据，activityid
					intent.putExtra("activityid",
							pagedata.data.get(arg2).get("activityid"));
					startActivity(intent);
				} else if (vh.activitys == -1) {
					Toast.makeText(fa.getApplicationContext(), "活动尚未开始", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(fa.getApplicationContext(), "活动已经结束", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// 刷新控件
		ptrf = (PullToRefreshLayout) messageLayout.findViewById(R.id.list_pullref);
		ptrf.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down restarts at page 1, so the handler clears the old rows before adding
				// the new ones.
				pages = 1;
				getLoadDate();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Advances to the next page first; getLoadDate computes the request offset from
				// pages, so the order matters. A failed load takes the page back.
				pages++;
				getLoadDate();
			}
		});
		ImageView image_totops = (ImageView) messageLayout
				.findViewById(R.id.image_totops);
		// Alpha 100 out of 255 makes the button's background partly see-through.
		image_totops.getBackground().setAlpha(100);
		image_totops.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);//滑动到第一个item
			}
		});
		//滑动的监听器
		//按住滚动时不暂停加载图片，快速滑动时暂停加载图片
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				false, true));
		// 设置点击事件
		grid_class = (GridView) messageLayout.findViewById(R.id.grid_class);
		grid_class.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only position 1, the gift cell, opens a screen; tapping any other cell does
				// nothing.
				switch (arg2) {
				case 1:
					//跳转界面
					Intent intent = new Intent(fa, GiftMenuActivity.class);
					startActivity(intent);
					break;
				}
			}
		});
		// 设置数据
		grid_class.setAdapter(new MyGridBaseAdapter());
		grid_class.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 加载数据
		getLoadDate();
		return messageLayout;
	}

	/**
	 * 设置Viewpager
	 */
	private void getViewPagers() {
		// Adds five placeholder pages. Each call appends to pagerViews, so the pager gets five more
		// views every time this runs.
		for (int i = 0; i < 5; i++) {
			RelativeLayout lin = new RelativeLayout(fa);
			ImageView img = new ImageView(fa);
			img.setImageResource(R.drawable.default_2);
			img.setScaleType(ScaleType.FIT_XY);
			lin.addView(img);
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) img
					.getLayoutParams();
			// Each banner image is as wide as FactoryTools.getWindowManager(fa)[1] and half that
			// tall.
			rp.width = FactoryTools.getWindowManager(fa)[1];
			rp.height = FactoryTools.getWindowManager(fa)[1] / 2;
			pagerViews.add(lin);
		}
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) pgv_img
				.getLayoutParams();
		// The pager itself gets the same half-width height as its images.
		rp.height = FactoryTools.getWindowManager(fa)[1] / 2;
		// 设置数据
		pgv_img.setAdapter(new MyPagerAdapter(pagerViews));
		// 页面切换监听
		pgv_img.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// 设置小白点的样式
				pagerIndex = arg0;
				// The indicator string puts two spaces after each dot, so dots sit at characters
				// 0, 3, 6 and 9; page 2 colours character 6, and page 4 would give 12, which the
				// cap turns into 9.
				int spanindex = pagerIndex * 3;
				if (spanindex > 9) {
					spanindex = 9;
				}
				SpannableString msp = new SpannableString("●  ●  ●  ●");
				msp.setSpan(
						new ForegroundColorSpan(fa.getResources().getColor(
								R.color.sred)), spanindex, spanindex + 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_pager.setText(msp);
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
	 * 自动播放
	 */
	private void getTimerPager() {
		// 设置小白点样式
		SpannableString msp = new SpannableString("●  ●  ●  ●");
		// Before any page change the first dot is red.
		msp.setSpan(new ForegroundColorSpan(fa.getResources().getColor(
				R.color.sred)), 0,
				1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_pager.setText(msp);
		// 设置自动播放
		Timer timer = new Timer();
		// The Timer runs its task on a background thread; the task only sends a message, so
		// setCurrentItem runs on the Looper this Handler was created on.
		final Handler handlers = new Handler() {
			public void handleMessage(Message msg) {
				// 1.得到当前的位置
				pagerIndex++;
				// Advancing this way cycles pages 0, 1, 2, 3, then back to 0.
				if (pagerIndex == 4) {
					pagerIndex = 0;
				}
				pgv_img.setCurrentItem(pagerIndex);
				super.handleMessage(msg);
			}
		};
		// First tick fires at once, then every 3000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				handlers.sendMessage(msg);
			}
		}, 0, 3000);
	}

	private void getLoadDate() {
		final Gson gson = new Gson();
		// msg.obj is expected to be a String: either the literal "exception" for a failed request
		// or the JSON body.
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					// Both refresh and load-more are marked finished whichever gesture started the
					// load, so neither indicator stays spinning.
					ptrf.refreshFinish(PullToRefreshLayout.SUCCEED);
					ptrf.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					String json = (String) msg.obj;
					if (json.equals("exception")) {
						Toast.makeText(fa.getApplicationContext(),
								R.string.exception, Toast.LENGTH_SHORT).show();
						if (pages > 1)
							pages--;
					} else {
						ListCommodity<Map<String, String>> liscomm = gson
								.fromJson(
										json,
										new TypeToken<ListCommodity<Map<String, String>>>() {
										}.getType());
						// Page 1 replaces the rows; later pages append to them.
						if (pages == 1) {
							pagedata.data.clear();
						}
						pagedata.data.addAll(liscomm.data);
						pagedata.count = liscomm.count;
						if (pagedata.data.size() == 0) {
							Toast.makeText(fa.getApplicationContext(),
									"暂无活动列表！", Toast.LENGTH_SHORT).show();
						}
						// Pull-up loading stays on only while ListCommodity.getPageCount is
						// greater than the pages loaded so far; on the last page it is switched
						// off.
						if (pagedata.getPageCount() > pages) {
							ptrf.setLoadpullUp(true);
						} else {
							ptrf.setLoadpullUp(false);
						}
						mba.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Toast.makeText(fa.getApplicationContext(),
							R.string.exceptions, Toast.LENGTH_SHORT).show();
					if (pages > 1)
						pages--;
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		// Offset is (pages - 1) * 20, for example page 3 requests from 40; "to" is always sent as
		// 20, the same page size used in the offset.
		parms.put("from", (pages - 1) * 20 + "");
		parms.put("to", 20 + "");
		// The response is handed to mHandler, which does all the parsing and list updates above.
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "activity/get",
				mHandler, fa);
	}

	private class MyGridBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return strtitle.length;
		}

		@Override
		public Object getItem(int position) {
			return strtitle[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				LinearLayout lin = (LinearLayout) LayoutInflater.from(fa)
						.inflate(R.layout.item_menu_class, null);
				// ViewUtils fills the @ViewInject fields of the holder from the inflated layout.
				ViewUtils.inject(vh, lin);
				convertView = lin;
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Icons and titles are matched by index, so iconindex and strtitle must keep the same
			// length and order.
			vh.img_vi.setImageResource(iconindex[position]);
			vh.txt_titles.setText(strtitle[position]);
			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.img_1)
			private ImageView img_vi;
			@ViewInject(R.id.txt_1)
			private TextView txt_titles;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking: onPageStart here is paired with onPageEnd in onPause under the
		// same page name.
		MobclickAgent.onPageStart("精选攻略");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("精选攻略");
	}

	public class MyBaseAdapter extends BaseAdapter {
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
			Map<String, String> mapdata = pagedata.data.get(position);
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(fa).inflate(
						R.layout.item_home, null);
				vh.imgBrand = (ImageView) convertView
						.findViewById(R.id.img_brand);
				vh.lin_activitytity = (LinearLayout) convertView
						.findViewById(R.id.lin_activitytity);
				vh.txt_actitles = (TextView) convertView
						.findViewById(R.id.txt_actitles);
				vh.txt_times = (TextView) convertView
						.findViewById(R.id.txt_times);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Visibility and alpha are set on every bind, because recycled views keep whatever
			// state they had before.
			vh.lin_activitytity.setVisibility(View.VISIBLE);
			vh.lin_activitytity.getBackground().setAlpha(155);
			vh.txt_actitles.setText(mapdata.get("title"));
			// 计算活动开始到今天的天数
			int times = FactoryTools.daysBetween(mapdata.get("startdt"),
					mapdata.get("nowdt").split(" ")[0]);
			if (times >= 0) {
				vh.txt_times.setText("活动进行中");
				vh.activitys = 0;
			} else {
				vh.txt_times.setText("还有" + Math.abs(times) + "天活动开始");
				vh.activitys = -1;
			}
			// Once started, the end-date check replaces the running text with the days left, or
			// marks the activity ended.
			if (vh.activitys == 0) {
				// Days from today to enddt: a negative result means ended, 0 to 9 gives the short
				// "only N days left" text, and 10 or more gives the longer remaining-days text.
				times = FactoryTools.daysBetween(mapdata.get("nowdt")
						.split(" ")[0], mapdata.get("enddt"));
				if (times < 0) {
					vh.txt_times.setText("活动已经结束");
					vh.activitys = 1;
				} else {
					if (times < 10) {
						vh.txt_times.setText("活动仅剩" + times + "天");
						vh.activitys = 0;
					} else {
						vh.txt_times.setText("活动结束还有" + times + "天");
						vh.activitys = 0;
					}
				}
			}
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) vh.imgBrand
					.getLayoutParams();
			// Image height is half the width left after padding; for example, a width of 1080 with
			// pid 30 gives (1080 - 60) / 2 = 510.
			rp.height = (FactoryTools.getWindowManager(fa)[1] - (pid * 2)) / 2;
			// Loads the image from the simg URL, showing the configured placeholder until it
			// arrives.
			bitmapUtils.display(vh.imgBrand, mapdata.get("simg"));
			return convertView;
		}

		public class ViewHolder {
			ImageView imgBrand;
			LinearLayout lin_activitytity;
			TextView txt_actitles;
			TextView txt_times;
			/**
			 * Status code read by the list click listener; getView overwrites it on every bind.
			 */
			private int activitys = 0; // 判断活动是否进行
		}
	}
}
