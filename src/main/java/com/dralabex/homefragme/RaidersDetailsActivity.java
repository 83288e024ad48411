/*
 * Shows the detail page of one guide or group-buy entry, chosen by an "activityid" or "tuangouid"
 * extra. onCreate reads the ids, sets the title and header buttons, and getLoadDate shows a
 * progress dialog and requests "activity/info" or "tuangou/info" through HttpUtils with a Handler.
 * The Handler parses the JSON reply into pagedata with Gson and, when its error field is empty,
 * getInit fills the page with one inflated item per entry of pagedata.data. Each item opens
 * BabyDetailsActivity with its entry's map through MyOnClickListener.
 */
package com.dralabex.homefragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.braberia.MyProgressDialog;
import com.squareup.picasso.Picasso;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RaidersDetailsActivity extends Activity{
	
	private Gson gson = new Gson();
	private BitmapUtils bitmapUtils = null;
	private Dialog MyLoadDialog;
	private String activityid;
	private String tuangouid;
	/**
	 * Starts empty and is replaced by the parsed reply; getInit and MyBaseAdapter read its error,
	 * title, intro, simg and the per-item maps in data.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();
	/**
	 * 10 dp in pixels, set in getInit and used to size images; it stays 0 until getInit runs.
	 */
	private int pid;
	/**
	 * Image height used by MyBaseAdapter, computed once in onCreate.
	 */
	private int xheight = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raidersdetails);
		activityid = (String)RaidersDetailsActivity.this.getIntent().getSerializableExtra("activityid");
		tuangouid = (String)RaidersDetailsActivity.this.getIntent().getSerializableExtra("tuangouid");
		
		bitmapUtils = new BitmapUtils(RaidersDetailsActivity.this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_2);
		
		((TextView)findViewById(R.id.txt_titiles)).setText("攻略详情");
		// The group-buy title wins whenever a tuangouid extra is present, even alongside an
		// activityid.
		if(tuangouid != null){
			((TextView)findViewById(R.id.txt_titiles)).setText("团购详情");
		}
		
		((ImageView)findViewById(R.id.image_returns)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RaidersDetailsActivity.this.finish();
				RaidersDetailsActivity.this.overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		ImageView i_seah = (ImageView)findViewById(R.id.i_seah);
		i_seah.setVisibility(View.VISIBLE);
		i_seah.setImageResource(R.drawable.activity_note);
		i_seah.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RaidersDetailsActivity.this, RaidersDetailsNoteActivity.class);
				// Forwards only one id, preferring activityid, the same precedence getLoadDate
				// uses for its request.
				if(activityid != null){
					intent.putExtra("activityid", activityid);
				}else if(tuangouid != null){
					intent.putExtra("tuangouid", tuangouid);
				}
				startActivity(intent);
				RaidersDetailsActivity.this.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});
		// pid is still 0 here because only getInit sets it, so xheight is element 1 of
		// FactoryTools.getWindowManager's array minus 10; with 1080 that gives 1070.
		xheight = FactoryTools.getWindowManager(this)[1]-(pid*2+10);
		getLoadDate();
	}
	
	private void getLoadDate() {
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(RaidersDetailsActivity.this, null);
		// Created without a Looper argument on the thread running onCreate, so handleMessage runs
		// on the UI thread and may touch views and the dialog.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (MyLoadDialog != null) {
						MyLoadDialog.dismiss();
					}
					// The reply arrives as a String in msg.obj, and the literal "exception" marks
					// a failed request. A null obj, a malformed body or a null error field throws
					// in this block and ends in the generic R.string.exceptions toast.
					String json = (String) msg.obj;
					if(json.equals("exception")){
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
					}else {
						pagedata = gson.fromJson(json,new TypeToken<ListCommodity<Map<String, String>>>() {}.getType());
						// A non-empty error string from the server is shown as-is and the page is
						// left unfilled.
						if(!pagedata.error.equals("")){
							Toast.makeText(getApplicationContext(), pagedata.error, Toast.LENGTH_SHORT).show();
						}else{
							getInit();
						}
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		// At most one request is sent, and activityid takes precedence over tuangouid.
		if(activityid != null){
			parms.put("activityid", activityid);
			HttpUtils.sendGetMessage(parms, HttpUtils.path + "activity/info", mHandler, RaidersDetailsActivity.this);
		}else if(tuangouid != null){
			parms.put("tuangouid", tuangouid);
			HttpUtils.sendGetMessage(parms, HttpUtils.path + "tuangou/info", mHandler, RaidersDetailsActivity.this);
		}
	}

	private void getInit() {
		((TextView)findViewById(R.id.activity_title)).setText(pagedata.title);
		((TextView)findViewById(R.id.activity_intro)).setText(pagedata.intro);
		
		ImageView img_activity = (ImageView)findViewById(R.id.img_activity);
		LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams)img_activity.getLayoutParams();
		// The header image gets half of element 1 of the window array minus two pids: with 1080
		// and pid 30 that is (1080 - 60) / 2 = 510.
		pid = FactoryTools.dip2px(RaidersDetailsActivity.this, 10);
		rp.height = (FactoryTools.getWindowManager(this)[1]-pid*2)/2;
		Picasso.with(this).load(pagedata.simg).placeholder(R.drawable.default_2).error(R.drawable.default_2).into(img_activity);
		
		LinearLayout in_lin = (LinearLayout)findViewById(R.id.in_lin);
		// Clearing first keeps a repeated call from stacking a second set of items.
		in_lin.removeAllViews();
		for(int i=0; i<pagedata.data.size(); i++){
			View itemView = LayoutInflater.from(RaidersDetailsActivity.this).inflate(R.layout.item_raidersdetails, null);
			Map<String, String> data = pagedata.data.get(i);
			((TextView)itemView.findViewById(R.id.txt_count)).setText(i+1+"");
			((TextView)itemView.findViewById(R.id.txt_badytitle)).setText(data.get("title"));
			((TextView)itemView.findViewById(R.id.txt_intro)).setText(data.get("intro"));
			ImageView img_bady = (ImageView)itemView.findViewById(R.id.img_bady);
			LinearLayout.LayoutParams rp1 = (LinearLayout.LayoutParams)img_bady.getLayoutParams();
			// Each item image is element 1 of the window array minus (2 * pid + 10), using the pid
			// set just above: with 1080 and pid 30 that is 1010.
			rp1.height = FactoryTools.getWindowManager(this)[1]-(pid*2+10);
			// While loading, BitmapUtils shows R.drawable.default_2, configured in onCreate.
			bitmapUtils.display(img_bady, data.get("simg"));
			((TextView)itemView.findViewById(R.id.txt_prices)).setText("¥"+data.get("minprice")+"\n"+data.get("collectioncount")+"个人喜欢");
			((TextView)itemView.findViewById(R.id.txt_details)).setOnClickListener(new MyOnClickListener(data));
			// The details text and the image open the same entry; each listener holds its own
			// reference to that entry's map.
			img_bady.setOnClickListener(new MyOnClickListener(data));
			in_lin.addView(itemView);
		}
	}
	
	/**
	 * Binds pagedata.data to item_raidersdetails rows for a list. A ViewHolder stored as the row's
	 * tag saves repeated findViewById calls on recycled rows, and every text, height and listener
	 * is rebound for the current position so a reused row shows only its new entry.
	 */
	public class MyBaseAdapter extends BaseAdapter{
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
			ViewHolder vh = null;
			Map<String, String> mapdata = pagedata.data.get(position);
			if(convertView == null){
				convertView = LayoutInflater.from(RaidersDetailsActivity.this).inflate(R.layout.item_raidersdetails, null);
				vh = new ViewHolder();
				
				vh.txt_count = (TextView)convertView.findViewById(R.id.txt_count);
				vh.txt_badytitle = (TextView)convertView.findViewById(R.id.txt_badytitle);
				vh.txt_intro = (TextView)convertView.findViewById(R.id.txt_intro);
				vh.txt_prices = (TextView)convertView.findViewById(R.id.txt_prices);
				vh.txt_details = (TextView)convertView.findViewById(R.id.txt_details);
				vh.img_bady = (ImageView)convertView.findViewById(R.id.img_bady);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			// Counts shown are 1-based: position 0 shows "1".
			vh.txt_count.setText(position+1+"");
			vh.txt_badytitle.setText(mapdata.get("title"));
			vh.txt_intro.setText(mapdata.get("intro"));
			LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams)vh.img_bady.getLayoutParams();
			rp.height = xheight;
			// With minprice "99" and collectioncount "12" the text is "¥99", a line break, then
			// "12个人喜欢".
			vh.txt_prices.setText("¥"+mapdata.get("minprice")+"\n"+mapdata.get("collectioncount")+"个人喜欢");
			vh.txt_details.setOnClickListener(new MyOnClickListener(mapdata));
			vh.img_bady.setOnClickListener(new MyOnClickListener(mapdata));
			return convertView;
		}
		public class ViewHolder{
			TextView txt_count;
			ImageView img_bady;
			TextView txt_badytitle;
			TextView txt_intro;
			TextView txt_prices;
			TextView txt_details;
		}
	}
	
	/**
	 * Opens BabyDetailsActivity for one entry, passing its map as the Serializable extra
	 * "mapbrand".
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private Map<String, String> data = null;
		public MyOnClickListener( Map<String, String> data) {
			this.data = data;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RaidersDetailsActivity.this, BabyDetailsActivity.class);
			intent.putExtra("mapbrand", (Serializable)data);
			startActivity(intent);
			RaidersDetailsActivity.this.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
		}
	}
	
	//加手势
	float x1;// 当屏幕被触摸下时坐标
	float y1;
	float x2;
	float y2;
	
	/**
	 * A release more than 50 px right of the press and under 50 px from it vertically closes the
	 * screen and is not passed on to the views; press (100, 200), release (180, 230) qualifies.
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
				this.finish();
				this.overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public void onResume() {
	super.onResume();
	// Page start here pairs with page end under the same name in onPause, and the session calls in
	// both methods track time on screen.
	MobclickAgent.onPageStart("攻略详情"); //统计页面
	MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("攻略详情"); 
	MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the dialog's window from outliving the activity
		// when it closes while the request is still pending.
		if(MyLoadDialog != null && MyLoadDialog.isShowing()){
			MyLoadDialog.dismiss();
		}
		super.onDestroy();
	}
	
}
