/*
 * Shows a paged, pull-to-refresh list of either featured activities or group-buy offers, chosen by
 * whether the launching intent carries an "activitys" extra. onCreate sets up the list, then
 * getLoadDate requests 20 rows at a time. Its handler parses the JSON into pagedata, which
 * MyBaseAdapter renders and the item click reads to open a detail screen. The refbol flag keeps
 * one request in flight, and pages is shared by the pull gestures, the request offset and the
 * handler's replace-or-append choice. getTimes turns each row's dates into a status line, and a
 * rightward swipe anywhere closes the screen.
 */
package com.dralabex.homefragme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.braberia.MyProgressDialog;
import com.braberia.MyViewPager;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullableListView;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi") public class HomeSelectedActivity extends Activity{

	private int selectindex=0;
	private GridView grid_view;
	private PullToRefreshLayout mPullListView;
	private PullableListView lisview;
	/**
	 * pages is the 1-based page last requested; pid is 10dp in pixels, used as the list padding
	 * and subtracted twice from the row image height.
	 */
	private int pages=1,pid;
	/**
	 * Holds every row loaded so far: page 1 replaces it, and later pages append to its data list.
	 */
	private ListCommodity<Map<String, String>> pagedata=new ListCommodity<Map<String,String>>();
	private BitmapUtils bitmapUtils=null;
	private Dialog MyLoadDialog;
	/**
	 * True while a request is in flight; getLoadDate sets it and the response handler clears it.
	 */
	private Boolean refbol=false;
	private MyBaseAdapter mba=null;
	/**
	 * types is the word placed into getTimes' status text, set from activitys in onCreate.
	 */
	private String activitys,types="";
	private Map<String, String> mapbrand;
	
	public MyViewPager mPager;// 页卡内容

	@Override
	@SuppressLint("ClickableViewAccessibility") protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorderform);
		MainGuideActivity.mga.lisactivity.add(this);
		// Only null versus non-null matters: it picks the title, the status word, and (in
		// getLoadDate and the item click) the endpoint and the id key.
		activitys=(String) getIntent().getSerializableExtra("activitys");
		bitmapUtils=new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_2);
		if (activitys==null){
			((TextView) findViewById(R.id.txt_titiles)).setText("精选活动");	
			types="活动";
		}else{
			((TextView) findViewById(R.id.txt_titiles)).setText("任性淘");	
			types="团购";
		}

		((ImageView)findViewById(R.id.image_returns)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeSelectedActivity.this.finish();
			}
		});


		grid_view=(GridView) findViewById(R.id.grid_view);
		// The shared layout holds both a grid and a pull list; only the list is used here.
		grid_view.setVisibility(View.GONE);
		mPullListView=(PullToRefreshLayout) findViewById(R.id.list_pullref);
		mPullListView.setVisibility(View.VISIBLE);
		lisview=(PullableListView) findViewById(R.id.pullablelistview);
		lisview.setVerticalScrollBarEnabled(false);
		lisview.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));		
		lisview.setDividerHeight(35);
		pid=FactoryTools.dip2px(HomeSelectedActivity.this, 10);
		lisview.setPadding(pid,pid,pid,pid);
		mba=new MyBaseAdapter();
		lisview.setAdapter(mba);
		mPullListView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh restarts at the first page; the handler then replaces pagedata instead
				// of appending. While a load is in flight getLoadDate refuses, so the page stays.
				if (!refbol) pages=1;
				getLoadDate();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Incremented before the request, unless a load is already in flight and
				// getLoadDate refuses; a failed load takes it back.
				if (!refbol) pages++;
				getLoadDate();
			}
		});
		
		lisview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
						Intent intent=new Intent(HomeSelectedActivity.this,RaidersDetailsActivity.class);
						// The id key must match the endpoint used in getLoadDate; position indexes
						// pagedata directly because the adapter renders pagedata in the same
						// order.
						if (HomeSelectedActivity.this.activitys==null)
							intent.putExtra("activityid",pagedata.data.get(position).get("activityid"));
						else
							intent.putExtra("tuangouid",pagedata.data.get(position).get("tuangouid"));
						startActivity(intent);
				}
		});
		
		
		// Pauses image loading while the list flings but not during a slow scroll.
		lisview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
		// Shown once here and dismissed by the first response; later pulls rely on the layout's
		// own refresh and load-more indicators.
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(HomeSelectedActivity.this, null);// 加载事件
		getLoadDate();
	}
	//获取数据
	@SuppressLint("HandlerLeak") private void getLoadDate() {
		// A call while refbol is true is dropped without sending any request.
		if (!refbol) {
			refbol=true;
			final Gson gson=new Gson();
			@SuppressLint("HandlerLeak") Handler mHandler=new Handler() {
				public void handleMessage(Message msg) {
						// Cleared before parsing, so a parse failure still lets the next gesture
						// load.
						refbol=false;
					try {

						MyLoadDialog.dismiss();
						// Both gestures are finished: one refused while this load ran ends with it.
						mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
						mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						String json = (String) msg.obj;
						// The HTTP helper hands the literal "exception" as msg.obj when the
						// request fails.
						if (!json.equals("exception")) {
							
								ListCommodity<Map<String, String>> liscomm = gson
								.fromJson(
										json,
										new TypeToken<ListCommodity<Map<String, String>>>() {
										}.getType());

								// Page 1 replaces the list outright, so a refresh drops older
								// rows: after pages 1 to 3 (60 rows), a refresh leaves only the
								// new 20.
								if (pages == 1)
									pagedata = liscomm;
								else {
									pagedata.data.addAll(liscomm.data);
									pagedata.count = liscomm.count;
								}

								if (pagedata.data.size() == 0) {
									Toast.makeText(getApplicationContext(),
											"暂无商品列表", Toast.LENGTH_SHORT).show();
								}

								// Pull-up stays enabled only while more pages exist than have been
								// loaded: getPageCount 5 with pages 3 keeps it on, and with pages
								// 5 turns it off.
								if (pagedata.getPageCount() > pages)
									mPullListView.setLoadpullUp(true);
								else
									mPullListView.setLoadpullUp(false);
								mba.notifyDataSetChanged();
						}else{
							Toast.makeText(getApplicationContext(),R.string.exception, Toast.LENGTH_SHORT).show();
							// Takes back the increment from onLoadMore so the next pull asks for
							// the same page again; page 1 is never lowered.
							if (pages>1) pages--;
							}

					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),R.string.exceptions, Toast.LENGTH_SHORT).show();
						if (pages>1) pages--;
					}
					super.handleMessage(msg);
				}
			};
			Map<String, String> parms=new HashMap<String, String>();
			// from is a zero-based row offset and to is the page size, so pages 3 gives from=40,
			// to=20.
			parms.put("from",(pages - 1) * 20+"");
			parms.put("to","20");//分页获取
			if (activitys==null)
				HttpUtils.sendGetMessage(parms,HttpUtils.path + "activity/get",mHandler,HomeSelectedActivity.this);
			else
				HttpUtils.sendGetMessage(parms,HttpUtils.path + "tuangou/get",mHandler,HomeSelectedActivity.this);
		}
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
				convertView = LayoutInflater.from(HomeSelectedActivity.this).inflate(R.layout.item_home, null);
				
				vh.imgBrand=(ImageView) convertView.findViewById(R.id.img_brand);
				vh.lin_activitytity=(LinearLayout) convertView.findViewById(R.id.lin_activitytity);
				vh.txt_actitles=(TextView) convertView.findViewById(R.id.txt_actitles);
				vh.txt_times=(TextView) convertView.findViewById(R.id.txt_times);
				convertView.setTag(vh);
			} else  {
				vh=(ViewHolder) convertView.getTag();	
			} 

			//设置数据
			vh.lin_activitytity.setVisibility(View.VISIBLE);
			// Makes the title strip's background partly transparent (150 of 255) over the image.
			vh.lin_activitytity.getBackground().setAlpha(150);
			vh.txt_actitles.setText(mapdata.get("title"));//活动标题
			// Stores 0, 1 or -1 as returned by getTimes.
			vh.activitys=getTimes(vh.txt_times, mapdata, types);
			// 获取当前控件的布局对象
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) vh.imgBrand.getLayoutParams();
			// Image height is half of the second value from FactoryTools.getWindowManager, after
			// removing the 10dp padding on both sides; the params object is changed in place.
			rp.height=(FactoryTools.getWindowManager(HomeSelectedActivity.this)[1]-pid*2)/2;
			//设置品牌图标
			bitmapUtils.display(vh.imgBrand,mapdata.get("simg"));
			return convertView;
			
		}

		public class ViewHolder {
			// 图片
			ImageView imgBrand;
			LinearLayout lin_activitytity;
			TextView txt_actitles;
			TextView txt_times;
			private int activitys=0;//0正常状态，1，已经结束，-1还没有开始	

		}
	}

	/**
	 * Shows the row's status text from startdt, nowdt and enddt and returns its state: 0 running,
	 * 1 ended, -1 not started yet.
	 */
	public static int getTimes(TextView txt_times, Map<String, String> mapdata, String types) {
		//活动开始天数
		int times=FactoryTools.daysBetween(mapdata.get("startdt"), mapdata.get("nowdt").split(" ")[0]);
		// Negative days from startdt to today's date mean the start is still ahead; nowdt is cut
		// at its first space so only its date part reaches daysBetween.
		if (times<0){
			txt_times.setText("还有"+Math.abs(times)+"天"+types+"开始");	
			return -1;
		}
		//结束日期天数
		times=FactoryTools.daysBetween(mapdata.get("nowdt").split(" ")[0], mapdata.get("enddt"));
		if (times<0){
			txt_times.setText(types+"已经结束");	
			return 1;
		}else if (times<10){
			txt_times.setText(types+"仅剩"+times+"天");	
		}else{
			txt_times.setText(types+"结束还有"+times+"天");	
		}
		return 0;
	}

	float x1,x2,y1,y2;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = ev.getX();
			y1 = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			x2 = ev.getX();
			y2 = ev.getY();
			// A right swipe of more than 50 px with under 50 px of vertical drift closes the
			// screen, e.g. down at (100,300) and up at (200,320). The up event is consumed, so no
			// child sees it.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				this.finish();
				return true;
			}

		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start/end and resume/pause analytics calls are paired across onResume and
		// onPause.
		MobclickAgent.onPageStart("精选展示");
		MobclickAgent.onResume(this); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("精选展示"); 
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// The load dialog may still be showing if the screen closes before the first response
		// arrives.
		if(MyLoadDialog!=null&&MyLoadDialog.isShowing())
			MyLoadDialog.dismiss();
		super.onDestroy();
	}
}
