/*
 * Home screen fragment: a pull-to-refresh list of activities, topped by a header with an
 * auto-cycling banner and a grid of category shortcuts. onCreateView wires the views and starts
 * two requests, banner data through getPagerData and the first page of activities through
 * getLoadDate. Both callbacks write into shared fields (pagedata, pages, refreshLayout).
 * MyBaseAdapter renders pagedata, and both the banner and the list route clicks to other
 * activities. The page counter pages is set before each list request, used as the request
 * parameter and rolled back on failure, so the next load-more asks for the same page again.
 */
package com.dralabex.waywardpoint;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.CycleMoble;
import com.entity.ListCommodity;
import com.dralabex.homefragme.BabyDetailsActivity;
import com.dralabex.homefragme.BrandMenuActivity;
import com.dralabex.homefragme.FreeTrialActivity;
import com.dralabex.homefragme.FreeTrialDetailsActivity;
import com.dralabex.homefragme.GiftMenuActivity;
import com.dralabex.homefragme.HomeSearchActivity;
import com.dralabex.homefragme.HomeSelectedActivity;
import com.dralabex.homefragme.RaidersDetailsActivity;
import com.dralabex.homefragme.RenXinTaoActivity;
import com.dralabex.homefragme.RenXinTaoDetailsActivity;
import com.dralabex.homefragme.YiYuanGouActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.braberia.cycleviewpager.CycleViewPager;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullableListView;
import com.squareup.picasso.Picasso;
import com.tool.AsyncHttpUtils;
import com.tool.FactoryTools;
import com.tool.IOAuthReturnCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 首页fragment
 * 
 */
public class HomeFragment extends Fragment {
	/**
	 * Host activity, captured in onCreateView and used as the context for every intent, toast,
	 * inflation and image load.
	 */
	private FragmentActivity activity;
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private Dialog MyLoadDialog;
	private View messageLayout;
	/**
	 * pages is the 1-based page of activities last requested. padding is 5dp in pixels, used as
	 * the list divider height and the side padding of each row.
	 */
	private int pages = 1,padding;
	private MyBaseAdapter activityAdapter;
	/**
	 * Accumulated activity rows from every loaded page. Page 1 replaces the contents and later
	 * pages append, and both adapters and the click listener index into it.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();
	/**
	 * The titles and the icons are matched by index, so both arrays must keep the same length and
	 * order, and the grid click switch relies on that order too.
	 */
	private String[] tabTitles = { "精选", "礼物", "任性淘", "免费试用"};
	private int[] iconResIds = { R.drawable.home_1, R.drawable.home_2,R.drawable.home_3, R.drawable.home_5 };
	private View bannerView = null;
	private CycleViewPager bannerPager = null;
	private AsyncHttpUtils httpUtils = null;
	/**
	 * Target pixel width of each row image, computed once in onCreateView and applied in getView.
	 */
	private int imageWidth = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		httpUtils = new AsyncHttpUtils(activity); 
		messageLayout = inflater.inflate(R.layout.fragment_home_activity,
				container, false);
		refreshLayout = (PullToRefreshLayout) messageLayout
				.findViewById(R.id.scroll_pullref);
		listView = (PullableListView) messageLayout.findViewById(R.id.pullablelistview); 
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setDivider(new ColorDrawable(getResources()
				.getColor(R.color.white)));

		padding = FactoryTools.dip2px(activity, 5);
		listView.setDividerHeight(padding);
		listView.setVerticalScrollBarEnabled(false);   
		activityAdapter = new MyBaseAdapter();
		listView.setAdapter(activityAdapter);
		// Item images span the value at index 1 minus the padding on both sides. For example, 1080
		// with 15px padding gives 1050, and getView then sets the height to 525.
		imageWidth = FactoryTools.getWindowManager(activity)[1] -  padding * 2;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row's holder carries the status that getView computed for that row, so no
				// date check is repeated on click.
				MyBaseAdapter.ViewHolder vh = (MyBaseAdapter.ViewHolder) arg1
						.getTag();
				// Status 0 opens the details screen. -1 shows the "not started" toast, and any
				// other value shows the "ended" toast.
				if (vh.activitys == 0) {
					Intent intent = new Intent(activity,
							RaidersDetailsActivity.class);
					// List positions include the banner header, so the header count is subtracted
					// to get the index into pagedata.
					intent.putExtra("activityid",
							pagedata.data.get(arg2 - listView.getHeaderViewsCount()).get("activityid"));
					startActivity(intent);
				} else {
					if (vh.activitys == -1){
						Toast.makeText(activity.getApplicationContext(), "活动尚未开始", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(activity.getApplicationContext(), "活动已经结束", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A pull-down always restarts from page 1, and on success getLoadDate clears the
				// old rows before adding new ones.
				pages = 1;
				getLoadDate();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The page number is bumped before the request, and getLoadDate sends it as the
				// page parameter. A failed load-more takes it back, so the next one asks again.
				pages++;
				getLoadDate();
			}
		});
		messageLayout.findViewById(R.id.home_seah).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				Intent intent = new Intent(activity,HomeSearchActivity.class);
				activity.startActivity(intent);
			}
		});
		// Pull-up stays off until a request succeeds. Both success callbacks turn it back on with
		// true.
		refreshLayout.setrefreshpullUp(false); 
		bannerView = LayoutInflater.from(activity).inflate( 
				R.layout.item_homehead, null);
		
		GridView grid_class = (GridView) bannerView.findViewById(R.id.grid_class);
		ViewPager mViewpager = (ViewPager) bannerView
				.findViewById(R.id.viewPager);
		LinearLayout layoutDots = (LinearLayout) bannerView
				.findViewById(R.id.dotLayout);
		grid_class.setAdapter(new MyGridBaseAdapter());
		grid_class.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// One column per title puts every shortcut in a single row.
		grid_class.setNumColumns(tabTitles.length);
		grid_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position chooses a category screen for the four grid items at positions 0–3.
				switch (arg2) {
				case 0:
					Intent intent = new Intent(activity, HomeSelectedActivity.class);
					startActivity(intent);
					break;
				case 1:
					Intent intent2 = new Intent(activity, GiftMenuActivity.class);
					startActivity(intent2);
					break;
				case 2:
					Intent intent3 = new Intent(activity, RenXinTaoActivity.class);
					startActivity(intent3);
					break;
				case 3:
					Intent intent4 = new Intent(activity, FreeTrialActivity.class);
					startActivity(intent4);
					break;
				case 7:
					Intent intent5 = new Intent(activity, YiYuanGouActivity.class);
					startActivity(intent5);
					break;

				default:
					break;
				}
			}
		});
		
		bannerPager = new CycleViewPager(activity, mViewpager, layoutDots);
		FrameLayout.LayoutParams rp = (FrameLayout.LayoutParams) mViewpager.getLayoutParams(); 
		// The banner takes half of the window value at index 1 as its height, so 1080 gives 540.
		rp.height = FactoryTools.getWindowManager(activity)[1] / 2;  
		// The header is added as not selectable, so only activity rows act as list items for
		// clicks.
		listView.addHeaderView(bannerView, null, false);

		// Both requests start together and can finish in either order. Each callback handles only
		// its own part of the screen.
		getPagerData();
		getLoadDate();
		return messageLayout;
	}

	private void getPagerData() {
		httpUtils.getBannerGet(new IOAuthReturnCallBack() {

			@Override
			public void onSuccess(String result, Gson gson) {
				refreshLayout.setrefreshpullUp(true); 
				// Each banner entry is a string map, and type, id1, id2 and simg are read by key.
				ListCommodity<Map<String, String>> commodityList = gson.fromJson(result, new TypeToken<ListCommodity<Map<String, String>>>(){}.getType());
				List<CycleMoble> mImageUrl = new ArrayList<CycleMoble>();
				for (int i = 0; i < commodityList.data.size(); i++) {
					CycleMoble cm = new CycleMoble();
					cm.type = commodityList.data.get(i).get("type");
					cm.id = commodityList.data.get(i).get("id1");
					// Type "8" entries take their id from id2 and all others from id1. For
					// example, {type "8", id1 "3", id2 "12"} yields id "12".
					if (cm.type.equals("8")){
						cm.id = commodityList.data.get(i).get("id2");
					}
					cm.imgUrl = commodityList.data.get(i).get("simg");
					mImageUrl.add(cm);
				}
				Log.e("mImageUrl", mImageUrl.size()+"");
				bannerPager.setImgUrl(mImageUrl,
						new CycleViewPager.OnImageClickListener() {

							@Override
							public void setImgaeIntent(CycleMoble object) {
								// The type string is parsed to an int so getIntentActivity can
								// switch on it and open the matching screen.
								getIntentActivity(Integer.parseInt(object.type), object.id);
							}
						});
			}

			@Override
			public void onFailure(String arg0, String arg1) {
				if (MyLoadDialog != null)
					MyLoadDialog.cancel();
				// A banner failure ends both indicators with FAIL but leaves pages and the list
				// untouched.
				refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				FactoryTools.setToastShow(activity
						.getApplicationContext(), activity.getResources()
						.getString(R.string.exceptions));
			}
		});
	}
	
	private void getLoadDate() {
		// With no connection, both the refresh and load-more indicators finish with FAIL and no
		// request is made.
		if (!httpUtils.isConnecting(activity)) {
			if (MyLoadDialog != null && MyLoadDialog.isShowing())
				MyLoadDialog.dismiss();
			// Page 1 is never rolled back, so pages stays at 1 or more.
			if (pages > 1)
				pages--;
			refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
			FactoryTools.setToastShow(activity.getApplicationContext(),
					activity.getResources().getString(R.string.exception));
		} else {
			httpUtils.getActivityGet(new IOAuthReturnCallBack() {

				@Override
				public void onSuccess(String result, Gson gson) {
					refreshLayout.setrefreshpullUp(true);
					try {
						if (MyLoadDialog != null && MyLoadDialog.isShowing())
							MyLoadDialog.cancel();
						ListCommodity<Map<String, String>> commodityList = gson
								.fromJson(result,
										new TypeToken<ListCommodity<Map<String, String>>>() {
										}.getType());
						// Page 1 replaces the list. Later pages append to what is already loaded.
						if (pages == 1) {
							pagedata.data.clear();
						}
						pagedata.data.addAll(commodityList.data);
						// The total count comes from the latest response and feeds getPageCount on
						// the next line.
						pagedata.count = commodityList.count;
						if (pagedata.data.size() == 0)
							FactoryTools.setToastShow(activity
									.getApplicationContext(), "暂无活动列表！");
						// Load-more stays on only while more pages remain. With a page count of 3,
						// it stays on after page 2 and turns off after page 3.
						if (pagedata.getPageCount() > pages)
							refreshLayout.setLoadpullUp(true);
						else
							refreshLayout.setLoadpullUp(false);
						activityAdapter.notifyDataSetChanged();
						// The SUCCEED code goes to whichever gesture started the request. Page 1
						// came from a refresh, and later pages came from load-more.
						if (pages == 1)
							refreshLayout
									.refreshFinish(PullToRefreshLayout.SUCCEED);
						else
							refreshLayout
									.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					} catch (Exception e) {
						if (MyLoadDialog != null)
							MyLoadDialog.cancel();
						if (pages > 1)
							pages--;
						FactoryTools.setToastShow(activity
								.getApplicationContext(), activity
								.getResources().getString(R.string.exceptions));
						refreshLayout
								.refreshFinish(PullToRefreshLayout.FAIL);
						refreshLayout
								.loadmoreFinish(PullToRefreshLayout.FAIL);
					}
				}

				@Override
				public void onFailure(String arg0, String arg1) {
					if (MyLoadDialog != null)
						MyLoadDialog.cancel();
					if (pages > 1)
						pages--;
					refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					FactoryTools.setToastShow(activity
							.getApplicationContext(), activity.getResources()
							.getString(R.string.exceptions));
				}
			}, pages + "");
		}
	}

	/**
	 * Opens the screen for a banner type. A null id does nothing, and types outside 1–9 fall
	 * through to default without action.
	 */
	private void getIntentActivity(int type,String id) { 
		if (id == null)
			return;
		Log.e("type", type+" + " + id);
		switch (type) {
		case 1:
			Intent intent1 = new Intent(activity, HomeSelectedActivity.class);
			startActivity(intent1);

			break;
		case 2:
			Intent intent = new Intent(activity,
					RaidersDetailsActivity.class);
			intent.putExtra("activityid", id);
			startActivity(intent);
			break;
		case 3:
			Intent intent3 = new Intent( activity,FreeTrialActivity.class);
			startActivity(intent3);
			break;
		case 4:
			Intent intent4 = new Intent( activity,RenXinTaoActivity.class);
			startActivity(intent4);
			break;
		case 5:
			// Type 5 passes the id as the "tuangouid" string extra.
			Intent extent = new Intent(activity,RenXinTaoDetailsActivity.class); 
			extent.putExtra("tuangouid", id);
			startActivity(extent);
			break;
		case 6:
			// Types 6 and 7 wrap the id in a map under "goodid" and pass it as a Serializable
			// "mapbrand" extra.
			Map<String, String> mapbrand = new HashMap<String, String>();
			mapbrand.put("goodid", id);
			Intent mextent = new Intent(activity, BabyDetailsActivity.class);
			mextent.putExtra("mapbrand", (Serializable) mapbrand);
			startActivity(mextent);
			break;
		case 7:
			Map<String, String> mapbrand2 = new HashMap<String, String>();
			mapbrand2.put("goodid", id);
			Intent mextent2 = new Intent(activity,BrandMenuActivity.class);
			mextent2.putExtra("mapbrand", (Serializable) mapbrand2);
			startActivity(mextent2);
			break;
		case 8:
			Intent mextent3 = new Intent(activity,BrandMenuActivity.class);
			// Types 8 and 9 also use the "mapbrand" key, but as an int parsed from the id, so a
			// non-numeric id throws NumberFormatException here.
			mextent3.putExtra("mapbrand", Integer.parseInt(id)); 
			startActivity(mextent3);
			break;
		case 9:
			Intent mextent4 = new Intent(activity, FreeTrialDetailsActivity.class); 
			mextent4.putExtra("mapbrand", Integer.parseInt(id)); 
			startActivity(mextent4);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is paired: onResume starts the named page and onPause ends it under the
		// same name.
		MobclickAgent.onPageStart("首页");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页");
		// Leaving the screen closes any loading dialog still showing.
		if (MyLoadDialog != null && MyLoadDialog.isShowing())
			MyLoadDialog.dismiss(); 
	}

	/**
	 * Adapter over pagedata.data. Its count and items come straight from the shared list, so
	 * notifyDataSetChanged after each load is enough to refresh it.
	 */
	public class MyBaseAdapter extends BaseAdapter {
		private int count = 0;

		public MyBaseAdapter() {
		}

		@Override
		public int getCount() {
			return pagedata.data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return pagedata.data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The position is relative to the adapter, so the banner header is not counted here.
			Map<String, String> mapdata = pagedata.data.get(position);

			ViewHolder vh = null;
			// Rows are inflated once and recycled afterwards. The holder stored in the tag keeps
			// view lookups off the scroll path.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_home, null);
				padding = FactoryTools.dip2px(activity, 5);
				convertView.setPadding(padding, 0,padding, 0);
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

			vh.lin_activitytity.setVisibility(View.VISIBLE);
			// Alpha 150 out of 255 makes the title strip partly see-through over the image.
			vh.lin_activitytity.getBackground().setAlpha(150);
			vh.txt_actitles.setText(mapdata.get("title"));
			// getTimes fills the time text and returns the row status, and the status is stored on
			// the holder for the click listener.
			vh.activitys = HomeSelectedActivity.getTimes(vh.txt_times, mapdata, "活动");
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) vh.imgBrand.getLayoutParams();
			rp.width = imageWidth;
			rp.height = rp.width / 2;
			String simg = mapdata.get("simg");
			// The tag is set to simg just before it is read back, so the image loads whenever simg
			// is non-null, with the same drawable used as placeholder and error image.
			vh.imgBrand.setTag(simg);
			String url = (String) vh.imgBrand.getTag();
			if (url != null && url.equals(simg)) 
				Picasso.with(activity).load(simg).placeholder(R.drawable.default_2).error(R.drawable.default_2).into(vh.imgBrand); 

			return convertView;
		}

		public class ViewHolder {
			ImageView imgBrand;
			LinearLayout lin_activitytity;
			TextView txt_actitles, txt_times;
			/**
			 * Row status from getTimes. It is rewritten on every bind, so a recycled row never
			 * keeps an old status.
			 */
			private int activitys = 0;
		}
	}

	/**
	 * Adapter for the shortcut grid, built from the fixed title and icon arrays rather than from
	 * server data.
	 */
	private class MyGridBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() { 
			return tabTitles.length;
		}

		@Override
		public Object getItem(int arg0) {
			return tabTitles[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder vh = null;
			if (arg1 == null) {
				vh = new ViewHolder();
				LinearLayout lin = (LinearLayout) LayoutInflater
						.from(activity).inflate(R.layout.item_menu_class, null);
				// ViewUtils fills the annotated holder fields from the inflated layout, using the
				// ids in their annotations.
				ViewUtils.inject(vh, lin);
				arg1 = lin;
				arg1.setTag(vh);
			} else
				vh = (ViewHolder) arg1.getTag();
			// The icon and the title are taken by the same position, which keeps the two arrays
			// matched.
			vh.img_vi.setImageResource(iconResIds[arg0]);
			vh.txt_titles.setText(tabTitles[arg0]);
			return arg1;
		}

		class ViewHolder {
			@ViewInject(R.id.img_1)
			private ImageView img_vi;
			@ViewInject(R.id.txt_1)
			private TextView txt_titles;
		}
	}
}
