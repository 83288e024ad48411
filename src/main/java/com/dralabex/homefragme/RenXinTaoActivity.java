/*
 * Shows a pull-to-refresh list of items fetched twenty at a time from the tuangou/get path, each
 * row with an image, a title and a live countdown, and opens RenXinTaoDetailsActivity for a tapped
 * row. onCreate wires the list, the adapter and the listeners, then starts the first load.
 * getLoadDate sends the request, and its Handler merges the reply into pagedata, which
 * MyBaseAdapter reads on every call. A refresh sets pages to 1 and replaces pagedata, while a
 * load-more increments pages and appends to it. Each newly inflated row starts a Timer through
 * getTimer, and the Timer is kept in timers so onDestroy can cancel them all.
 */
package com.dralabex.homefragme;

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
import com.tool.TimeTool;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RenXinTaoActivity extends Activity{
	
	public MyViewPager mPager;
	private GridView grid_view;
	private Map<String, String> mapbrand;
	private int selectindex = 0;
	private int pid;
	private Dialog MyLoadDialog;
	private PullToRefreshLayout mPullListView;
	private PullableListView lisview;
	/**
	 * Page number starting at 1. Page 1 means the reply replaces pagedata and higher pages append
	 * to it. It also sets the request offset and decides which finish call the pull layout gets.
	 */
	private int pages = 1;
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();
	private BitmapUtils bitmapUtils =null;
	/**
	 * True while a request is pending; the response Handler clears it first.
	 */
	private Boolean refbol=false;
	private MyBaseAdapter mba = null;
	/** The rows' countdown timers, cancelled when the screen is destroyed. */
	private List<Timer> timers = new ArrayList<Timer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorderform);
		MainGuideActivity.mga.lisactivity.add(RenXinTaoActivity.this);
		bitmapUtils = new BitmapUtils(RenXinTaoActivity.this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_2);
		((TextView)this.findViewById(R.id.txt_titiles)).setText("任性淘");
		((ImageView)this.findViewById(R.id.image_returns)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RenXinTaoActivity.this.finish();
			}
		});
		grid_view = (GridView)this.findViewById(R.id.grid_view);
		grid_view.setVisibility(View.GONE);
		mPullListView = (PullToRefreshLayout)findViewById(R.id.list_pullref);
		mPullListView.setVisibility(View.VISIBLE);
		lisview = (PullableListView)findViewById(R.id.pullablelistview);
		lisview.setVerticalScrollBarEnabled(false);
		lisview.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
		lisview.setDividerHeight(35);
		// 10dp converted to pixels. It is used for the list padding and is subtracted twice from
		// each row's image height.
		pid = FactoryTools.dip2px(RenXinTaoActivity.this, 10);
		lisview.setPadding(pid, pid, pid, pid);
		mba = new MyBaseAdapter();
		lisview.setAdapter(mba);
		mPullListView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pages = 1;
				getLoadDate();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pages =pages +1;
				getLoadDate();
			}
		});
		lisview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(RenXinTaoActivity.this, RenXinTaoDetailsActivity.class);
				// The row's tuangouid is passed on; the details screen reads it back with
				// getSerializableExtra.
				it.putExtra("tuangouid", pagedata.data.get(position).get("tuangouid"));
				startActivity(it);
			}
		});
		// With xUtils' PauseOnScrollListener(handler, pauseOnScroll, pauseOnFling), image loading
		// pauses only while the list is flung, not during a slow drag.
		lisview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
		// The dialog is shown only before the first load, but the response Handler dismisses it on
		// every reply.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(RenXinTaoActivity.this, null);
		getLoadDate();
	}
	/**
	 * Guarded by refbol so that only one request is in flight at a time; a refresh or load-more
	 * fired while one is pending is dropped without a request, though pages has already been
	 * changed by the listener. A failed load-more rolls pages back.
	 */
	private void getLoadDate(){
		if(!refbol){
			refbol=true;
			final Gson gson = new Gson();
			// handleMessage receives the response string in msg.obj.
			Handler mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Cleared before anything else, so a parse failure below cannot block later
					// requests.
					refbol=false;
					try {
					MyLoadDialog.dismiss();
					// pages is still the page that was requested, so it chooses between ending the
					// pull-down and ending the pull-up.
					if(pages==1){
						mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
					}else{
						mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
					String json = (String)msg.obj;
					// "exception" marks a failed request. A load-more rolls pages back, so the
					// next pull asks for the same page again: a failing page 3 leaves pages at 2,
					// and the next load-more requests page 3 once more.
					if(json.equals("exception")){
						if(pages>1) pages--;
						Toast.makeText(getApplicationContext(), R.string.exception,Toast.LENGTH_SHORT).show();
					}else{
						ListCommodity<Map<String, String>> liscomm = gson.fromJson(json,
								new TypeToken<ListCommodity<Map<String, String>>>() {}.getType());
						if(pages==1){
							pagedata =liscomm;
						}else{
							// Earlier rows are kept; count takes the total from the newest reply.
							pagedata.data.addAll(liscomm.data);
							pagedata.count = liscomm.count;
						}
						if(pagedata.data.size()==0){
							Toast.makeText(getApplicationContext(), "暂无商品列表",Toast.LENGTH_SHORT).show();
						}
						// Pull-up stays enabled only while more pages remain. If getPageCount() is
						// 5, pages 4 enables it and pages 5 disables it.
						if(pagedata.getPageCount()>pages){
							mPullListView.setLoadpullUp(true);
						}else{
							mPullListView.setLoadpullUp(false);
						}
						mba.notifyDataSetChanged();
					}
				}catch (Exception e) {
					// The same rollback applies when parsing or the view updates throw.
					if(pages>1) pages--;
					Toast.makeText(getApplicationContext(), R.string.exceptions,Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String,String> parms = new HashMap<String,String>();
		// The offset comes from the page number, and the size is fixed at 20: pages 3 sends from
		// "40" and to "20".
		parms.put("from",(pages-1)*20+"");
		parms.put("to", "20");
		HttpUtils.sendGetMessage(parms, HttpUtils.path+"tuangou/get", mHandler, RenXinTaoActivity.this);
		}
	}
	/**
	 * Reads the pagedata field on each call, so an object swapped in by a refresh is picked up
	 * after notifyDataSetChanged.
	 */
	public class MyBaseAdapter extends BaseAdapter{
		public class ViewHolder{
			ImageView imgBrand;
			TextView txt_actitles,txt_times;
			private int activitys=0;
			LinearLayout lin_activitytity;
		}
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
			Map<String, String> mapdata =pagedata.data.get(position);
			ViewHolder vh = null;
			if(convertView == null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(RenXinTaoActivity.this).inflate(R.layout.item_home,null);
				vh.imgBrand = (ImageView)convertView.findViewById(R.id.img_brand);
				vh.lin_activitytity = (LinearLayout)convertView.findViewById(R.id.lin_activitytity);
				vh.txt_actitles = (TextView)convertView.findViewById(R.id.txt_actitles);
				vh.txt_times = (TextView)convertView.findViewById(R.id.txt_times);
				// The countdown timer is bound only when a row view is first created; it counts down
				// to the enddt the view's tag holds, so a recycled view counts for its new item.
				vh.txt_times.setTag(mapdata.get("enddt"));
				getTimer(vh.txt_times);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
				vh.txt_times.setTag(mapdata.get("enddt"));
			}
			vh.lin_activitytity.setVisibility(View.VISIBLE);
			// Alpha is on a 0 to 255 scale, so 150 leaves the title strip about 59% opaque.
			vh.lin_activitytity.getBackground().setAlpha(150);
			vh.txt_actitles.setText(mapdata.get("title"));
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)vh.imgBrand.getLayoutParams();
			// Half of the second value from FactoryTools.getWindowManager, after removing the
			// padding on both sides. For example, 1080 with pid 30 gives (1080 - 60) / 2 = 510.
			rp.height =(FactoryTools.getWindowManager(RenXinTaoActivity.this)[1] -pid*2)/2;
			bitmapUtils.display( vh.imgBrand, mapdata.get("simg"));
			return convertView;
		}
		
	}
	/**
	 * Posts the remaining time to txtView once a second, starting immediately; the Timer is
	 * cancelled in onDestroy.
	 */
	private void getTimer(final TextView txtView) {
		// One Timer per inflated row view, so the number of Timers grows with the row views
		// created, not with the items loaded.
		Timer timer = new Timer();
		timers.add(timer);
		// The Handler is created on the UI thread, so setText runs there; the TimerTask runs on
		// the Timer's own thread.
		final Handler handlers = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String[] strTime = (String[]) msg.obj;
				// When the first element parses to a positive integer, it is shown with its own
				// unit ahead of the three colon-separated fields; otherwise only the three fields
				// are shown.
				if(Integer.parseInt(strTime[0])>0){
					txtView.setText("剩"+strTime[0]+"天  "+strTime[1]+":"+strTime[2]+":"+strTime[3]);
				}else{
					txtView.setText("剩 "+strTime[1]+":"+strTime[2]+":"+strTime[3]);
				}
				super.handleMessage(msg);
			}
		};
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The current time is formatted in the same pattern that TimeTool.dateDayDiff is
				// told to parse both values with.
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Message msg = new Message();
				msg.obj =TimeTool.dateDayDiff(sd.format(new Date()), (String) txtView.getTag(),"yyyy-MM-dd HH:mm:ss");
				handlers.sendMessage(msg);
			}
		}, 0, 1000);
	}
	/**
	 * Coordinates of the latest down and up events.
	 */
	float x1 ,x2 ,y1 ,y2;
	// a mostly horizontal swipe to the right closes the page
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// Needs more than 50px to the right and less than 50px of vertical drift either way.
			// Down at (100,200) and up at (180,230) gives 80 and 30, so the screen closes and the
			// event is consumed.
			if (x2 - x1 > 50 && y1 - y2 < 50 &&  y2 - y1 < 50) {
				finish();
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page start and end are paired in onResume and onPause under the same page
		// name.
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
		// Cancels every Timer made by getTimer, which stops their ticks from updating views after
		// the screen is gone.
		for (Timer timer : timers) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
