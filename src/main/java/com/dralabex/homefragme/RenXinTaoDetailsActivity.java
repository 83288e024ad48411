/*
 * Loads one item's details from the tuangou/info path, using the tuangouid passed in the Intent.
 * It then fills in the title, the intro, the image, a live countdown to enddt and a grid of the
 * entries in the reply's data list. getLoadDate sends the request, and its Handler parses the
 * reply into pagedata. getInit builds the views, MyBaseAdapter and the Timer only for a reply
 * whose error field is empty. Tapping a grid cell opens BabyDetailsActivity with that cell's map.
 * The top-right icon opens RaidersDetailsNoteActivity with the same tuangouid, and a rightward
 * swipe closes the screen.
 */
package com.dralabex.homefragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.braberia.MyProgressDialog;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.tool.TimeTool;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RenXinTaoDetailsActivity extends Activity{
	private Gson gson = new Gson();
	
	private int pid;
	private BitmapUtils bitmapUtils =null;
	/**
	 * Replaced wholesale by the parsed reply. It holds the header fields used by getInit and the
	 * data list the grid reads.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();
	private Dialog MyLoadDialog;
	
	private String tuangouid;
	/** The countdown timer, cancelled when the screen is destroyed. */
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renxintaodetails);
		// Read as a serializable extra; the list screen puts a String under this key.
		tuangouid = (String) getIntent().getSerializableExtra("tuangouid");
		bitmapUtils = new BitmapUtils(RenXinTaoDetailsActivity.this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_2);
		((TextView)this.findViewById(R.id.txt_titiles)).setText("详情");
		((ImageView)this.findViewById(R.id.image_returns)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RenXinTaoDetailsActivity.this.finish();
				// Applies the custom exit animations to this finish.
				overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
			}
		});
		ImageView i_seah = (ImageView) this.findViewById(R.id.i_seah);
		i_seah.setVisibility(View.VISIBLE);
		i_seah.setImageResource(R.drawable.activity_note);
		i_seah.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(RenXinTaoDetailsActivity.this, RaidersDetailsNoteActivity.class);
				it.putExtra("tuangouid",tuangouid);
				startActivity(it);
				overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
			}
		});
		getLoadDate();
	}
	private void getLoadDate(){
		// A new dialog is shown on each call, and the Handler dismisses it whatever the reply.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(RenXinTaoDetailsActivity.this, null);
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				MyLoadDialog.dismiss();
				String json = (String)msg.obj;
				Log.e("pagedata", json);
				// A failed request only shows a toast, so the views are never filled in and no
				// Timer starts.
				if(json.equals("exception")){
					Toast.makeText(getApplicationContext(), R.string.exception,Toast.LENGTH_SHORT).show();
				}else{
					pagedata = gson.fromJson(json,new TypeToken<ListCommodity<Map<String, String>>>() {}.getType());
					// An empty error field means success; any other value is shown to the user as
					// is.
					if(!pagedata.error.equals("")){
						Toast.makeText(getApplicationContext(), pagedata.error,Toast.LENGTH_SHORT).show();
					}else{
						getInit();
						super.handleMessage(msg);
					}
				}
			}
		};
		Map<String,String> parms = new HashMap<String,String>();
		parms.put("tuangouid",tuangouid);
		HttpUtils.sendGetMessage(parms, HttpUtils.path+"tuangou/info", mHandler, RenXinTaoDetailsActivity.this);
	}
	private void getInit(){
		((TextView)findViewById(R.id.activity_title)).setText(pagedata.title);
		((TextView)findViewById(R.id.activity_intro)).setText(pagedata.intro);
		ImageView img_activity = (ImageView)findViewById(R.id.img_activity);
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)img_activity.getLayoutParams();
		pid = FactoryTools.dip2px(RenXinTaoDetailsActivity.this, 10);
		// Same height rule as the list rows: half of the second value from
		// FactoryTools.getWindowManager, less 10dp on each side.
		rp.height =(FactoryTools.getWindowManager(RenXinTaoDetailsActivity.this)[1] -pid*2)/2;
		bitmapUtils.display(img_activity, pagedata.simg);
		LinearLayout lin_activitytity = (LinearLayout)findViewById(R.id.lin_activitytity);
		lin_activitytity.getBackground().setAlpha(150);
		lin_activitytity.setVisibility(View.VISIBLE);
		// Starts a per-second countdown, cancelled in onDestroy.
		getTimer(pagedata.enddt,(TextView)findViewById(R.id.txt_times));
			GridView grid_view = (GridView)this.findViewById(R.id.grid_view);
			grid_view.setVerticalScrollBarEnabled(false);
			// The adapter is set once here. getLoadDate runs only from onCreate, so pagedata does
			// not change after this point and no notifyDataSetChanged is needed.
			grid_view.setAdapter(new MyBaseAdapter());
			grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent it = new Intent(RenXinTaoDetailsActivity.this, BabyDetailsActivity.class);
					// The cast picks the putExtra(String, Serializable) overload, so the map the
					// parser built must be serializable at runtime.
					it.putExtra("mapbrand",(Serializable)pagedata.data.get(position));
					startActivity(it);
					overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
				}
			});
		ScrollView scroll_view = (ScrollView)findViewById(R.id.scroll_view);
		// Brings the scroll view back to its top once the content is filled in.
		scroll_view.smoothScrollTo(0, 0);
	}
	public class MyBaseAdapter extends BaseAdapter{
		class ViewHolder{
			ImageView img_head;
			TextView txt_title,txt_price,txt_zan,txt_xiao;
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
				convertView = LayoutInflater.from(RenXinTaoDetailsActivity.this).inflate(R.layout.item_bady,null);
				vh.img_head = (ImageView)convertView.findViewById(R.id.img_head);
				vh.txt_price = (TextView)convertView.findViewById(R.id.txt_price);
				vh.txt_title = (TextView)convertView.findViewById(R.id.txt_title);
				vh.txt_zan = (TextView)convertView.findViewById(R.id.txt_zan);
				vh.txt_xiao = (TextView)convertView.findViewById(R.id.txt_xiao);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			vh.txt_title.setText(mapdata.get("title"));
			LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams)vh.img_head.getLayoutParams();
			// Half of that screen value, minus twice 10dp plus 10px. For example, 1080 / 2 - (30 *
			// 2 + 10) = 470.
			rp.height =(FactoryTools.getWindowManager(RenXinTaoDetailsActivity.this)[1]/2 -(FactoryTools.dip2px(RenXinTaoDetailsActivity.this, 10)*2+10));
			bitmapUtils.display( vh.img_head, mapdata.get("simg"));
			vh.txt_price.setText("\u00a5"+mapdata.get("minprice"));
			vh.txt_zan.setText("\u2661 "+mapdata.get("collectioncount"));
			return convertView;
		}
	}
	private void getTimer(final String endTime, final TextView txtView) {
		// Kept in the field so onDestroy can cancel it.
		timer = new Timer();
		// The Handler is created on the UI thread, so the text updates from the Timer's thread
		// land there.
		final Handler handlers = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String[] strTime = (String[]) msg.obj;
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
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Message msg = new Message();
				// endTime is captured once when the Timer starts, and only the current time
				// changes on each tick.
				msg.obj =TimeTool.dateDayDiff(sd.format(new Date()), endTime,"yyyy-MM-dd HH:mm:ss");
				handlers.sendMessage(msg);
			}
		}, 0, 1000);
	}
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
			// Same rule as the list screen: more than 50px right, under 50px vertical. This screen
			// also applies its exit animation.
			if (x2 - x1 > 50 && y1 - y2 < 50 &&  y2 - y1 < 50) {
				finish();
				overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
	// converts full-width characters to their half-width forms
	public String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
			}
		return new String(c);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page start and end are paired in onResume and onPause under the same page
		// name.
		MobclickAgent.onPageStart("攻略详情");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("攻略详情");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// timer stays null if getInit never ran, for example after an error reply.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
