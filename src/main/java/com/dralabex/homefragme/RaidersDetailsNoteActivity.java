/*
 * Shows and posts comments for one item, whose id arrives as either an "activityid" or a
 * "tuangouid" intent extra; the activity id wins when both are present. getLoadDate fetches the
 * list over HTTP, and a Handler replaces pagedata with the parsed result and refreshes
 * MyBaseAdapter, which reads pagedata directly. getSend posts the typed text for a logged-in
 * member and reloads the list on success. A rightward swipe anywhere closes the screen, and
 * onResume/onPause report page start and end to Umeng analytics.
 */
package com.dralabex.homefragme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.dralabex.ifragme.LoginActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.braberia.MyProgressDialog;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullableListView;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RaidersDetailsNoteActivity extends Activity
{
	//用于解析收到的json结果
	private Gson gson = new Gson();
	/**
	 * Loads avatars for list rows and is also handed to the scroll listener so loading can pause
	 * during flings.
	 */
	private BitmapUtils bitmapUtils = null;
	/**定义自定义adapter**/
	private MyBaseAdapter mba;
	/**对应列表下拉刷新**/
	private PullToRefreshLayout mPullListView;
	/**对应下拉刷新控件**/
	private PullableListView listView;
	/***列表数据**/
	private ListCommodity<Map<String,String>> pagedata=new ListCommodity<Map<String,String>>();
	/***页码**/
	private int pages=1;
	private String activityid;
	private EditText edit_note;
	private String tuangouid;
	private int pid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raidersdetailsnote);
		// Only one of the two ids is expected; whichever is non-null picks the endpoint in
		// getLoadDate and getSend.
		activityid =(String) this.getIntent().getSerializableExtra("activityid");
		tuangouid=(String)this.getIntent().getSerializableExtra("tuangouid");
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		bitmapUtils.configDefaultLoadingImage(R.drawable.wayward_pointioc_head);
		edit_note=(EditText)findViewById(R.id.edit_note);
		((TextView) findViewById(R.id.txt_titiles)).setText("评论");
		((ImageView) findViewById(R.id.image_returns)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				RaidersDetailsNoteActivity.this.finish();
				RaidersDetailsNoteActivity.this.overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
			}
		});
		findViewById(R.id.txt_send).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Blocks sending when the field is empty; text made only of spaces still passes
				// here and is trimmed when posted.
				if(edit_note.length()==0){
					Toast.makeText(getApplicationContext(), "评价不能为空", Toast.LENGTH_SHORT).show();
				}else{
					getSend();
				}
			}
		});
		
		mPullListView = (PullToRefreshLayout)findViewById(R.id.list_pullref);
		listView = (PullableListView) findViewById(R.id.pullablelistview);
		//去掉点击时的底色selector
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setDivider(new ColorDrawable(Color.WHITE));
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		mba = new MyBaseAdapter();
		listView.setAdapter(mba);
		// The two flags mean image loading keeps running on an ordinary scroll and pauses only
		// while the list flings.
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
		mPullListView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				//下拉刷新操作
				pages=1;
				getLoadDate();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				//加载操作
				pages=pages+1;
				getLoadDate();
			}
		});
		// The loading dialog is shown before the first request and dismissed by the response
		// handler.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		getLoadDate();
		
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(this);
		config.setDbName("xUtils-demo");
		config.setDbVersion(1);
		// 这里的创建并不创建表
		DbUtils.create(config);
	}
	
	private Dialog MyLoadDialog;
	/**
	 * Sends a GET for the current page count and handles the reply on the main thread through a
	 * Handler created for this call.
	 */
	private void getLoadDate()
	{
		@SuppressLint("HandlerLeak")
		Handler mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				try {
					// 在这里要判断服务器的情况是否正常
					MyLoadDialog.dismiss();
					// Tells the pull layout which gesture to end, using the page count set just
					// before the request.
					if (pages==1) {
						mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
					} else {
						mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
					String json = (String) msg.obj;
					// HttpUtils delivers the literal string "exception" instead of a body when the
					// request fails.
					if (json.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception,Toast.LENGTH_SHORT).show();
					} else {
						pagedata= gson.fromJson(json,new TypeToken<ListCommodity<Map<String,String>>>(){}.getType());
						if(pagedata.error.equals("")){
							// More pages remain only while the server's page count exceeds pages;
							// with a count of 3, pages 2 keeps pull-up enabled and pages 3 turns
							// it off.
							if(pagedata.getPageCount()>pages){
								mPullListView.setLoadpullUp(true);
							}else{
								mPullListView.setLoadpullUp(false);
							}
							mba.notifyDataSetChanged();
						}else{
							Toast.makeText(getApplicationContext(), pagedata.error,Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions,Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("from", "0");
		// The range always starts at 0 and grows by 20 per page, so pages 3 asks for rows 0 to 60
		// and the whole list is replaced.
		parms.put("to", pages*20+"");
		// With neither id set, no request is sent.
		if(activityid!=null){
			parms.put("activityid", activityid);
			HttpUtils.sendGetMessage(parms,HttpUtils.path+"activity/comment/get",mHandler, this);
		}else if(tuangouid!=null){
			parms.put("tuangouid", tuangouid);
			HttpUtils.sendGetMessage(parms,HttpUtils.path+"tuangou/comment/get",mHandler, this);
		}
	}
	
	private void getSend()
	{
		// maplogin stays null until the member logs in, so the comment is not sent and the login
		// screen opens instead.
		if(MainGuideActivity.mga.maplogin==null){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			Toast.makeText(getApplicationContext(), "请先登录哟",Toast.LENGTH_SHORT).show();
		}else{
			MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
			@SuppressLint("HandlerLeak")
			Handler mHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg) {
					try {
						// 在这里要判断服务器的情况是否正常
						// 在这里根据请求回来的信息配置信息
						MyLoadDialog.cancel();
						String json = (String) msg.obj;
						Log.e("json",json);
						if (json.equals("exception")) {
							Toast.makeText(getApplicationContext(), R.string.exception,Toast.LENGTH_SHORT).show();
						} else {
							//在这里根据json的类型从json字符串获取相应的数值对象
							Map<String,String>jsondata= gson.fromJson(json,new TypeToken<Map<String,String>>(){}.getType());
							if(jsondata.get("error").equals("")){
								edit_note.setText("");
								// Reloads with the current pages so the new comment appears
								// without changing how many rows are shown.
								getLoadDate();
							}else{
								Toast.makeText(getApplicationContext(), jsondata.get("error"),Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), R.string.exceptions,Toast.LENGTH_SHORT).show();
					}
					super.handleMessage(msg);
				}
			};
			Map<String, String> parms = new HashMap<String, String>();
			// The member id is taken from the shared login map checked above.
			parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
			parms.put("content", edit_note.getText().toString().trim());
			if(activityid!=null){
				parms.put("activityid", activityid);
				HttpUtils.sendPostMessage(parms,HttpUtils.path+"activity/comment/add",mHandler, this);
			}else if(tuangouid!=null){
				parms.put("tuangouid", tuangouid);
				HttpUtils.sendPostMessage(parms,HttpUtils.path+"tuangou/comment/add",mHandler, this);
			}
			Log.e("tags",parms.toString());
		}
	}
	/** 向右滑动结束本页 **/
	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;
	/**
	 * Checks every touch before child views see it, so the swipe works over the list and the text
	 * field as well.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		/** 点击屏幕监听 **/
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			x1 = ev.getX();
			y1 = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			x2 = ev.getX();
			y2 = ev.getY();
			// Needs more than 50 pixels to the right and less than 50 up or down; down at
			// (100,200) and up at (180,230) gives 80 and 30, so the screen closes and the event is
			// consumed.
			if (x2 - x1 > 50 && (y1 - y2) < 50 && (y2 - y1) < 50)
			{
				this.finish();
				this.overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	

	 /**全角转半角**/
    public String ToDBC(String input)
    {
        // Works on a copy of the characters, so input is left unchanged.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++)
        {
            // The ideographic space becomes a normal space.
            if (c[i] == 12288)
            {
                c[i] = (char) 32;
                continue;
            }
            // Full-width forms from 65281 to 65374 shift down by 65248 into printable ASCII, so
            // 65313 becomes 65, the letter A.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }
    
  //加载完成后转为圆形图片
  		public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView>
  		{
  			@Override
  			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from)
  			{
  				// Rounds the loaded bitmap through FactoryTools with a radius of 360 before the
  				// default callback displays it.
  				super.onLoadCompleted(container, uri, FactoryTools.toRoundCorner(bitmap, 360), config, from);
  			}
  		}
  	/**
  	 * 自定义adapter
  	 */

  	public class MyBaseAdapter extends BaseAdapter
  	{

  		@Override
  		public int getCount() {
  			// Row count follows whatever pagedata currently holds, so notifyDataSetChanged after a
  			// load picks up the new object.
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
  			// The row data is read before view reuse, so a recycled view is always refilled with
  			// this position's values.
  			final Map<String, String> mapdata = pagedata.data.get(position);
  			ViewHolder vh = null;
  				// A new row is inflated only when no recycled view is given; otherwise its cached
  				// holder saves the findViewById lookups.
  				if (convertView == null) {
  					convertView = LayoutInflater.from(RaidersDetailsNoteActivity.this).inflate(R.layout.item_raidersdetailsnote, null);
  					vh = new ViewHolder();
  					vh.txt_nickname = (TextView) convertView.findViewById(R.id.txt_nickname);
  					vh.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
  					vh.txt_times = (TextView) convertView.findViewById(R.id.txt_times);
  					vh.img_head= (ImageView) convertView.findViewById(R.id.img_head);
  					convertView.setTag(vh);
  				} else {
  					vh = (ViewHolder) convertView.getTag();
  				}
  			vh.txt_nickname.setText(mapdata.get("nickname"));
  			vh.txt_content.setText(mapdata.get("content"));
  			// A fresh callback for each bind rounds the avatar once it loads.
  			bitmapUtils.display(vh.img_head,mapdata.get("head"),new CustomBitmapLoadCallBack());
  			vh.txt_times.setText(mapdata.get("dt"));
  			return convertView;
  		}

  		/**
  		 * Caches one row's child views in the row's tag.
  		 */
  		public class ViewHolder {
  			ImageView img_head;
  			TextView txt_nickname;
  			TextView txt_content;
  			TextView txt_times;
  		}
  	}
  	/**
  	 * 对应每条信息项的点击事件
  	 */
  	private class MyOnClickListener implements View.OnClickListener {

  		private Map<String, String> data = null;

  		/**
  		 * Keeps the row map so a click can pass it on as the "mapbrand" extra.
  		 */
  		public MyOnClickListener(Map<String, String> data) {
  			this.data = data;
  		}

  		@Override
  		public void onClick(View v) {
  			// Opens BabyDetailsActivity with the held map; the map is cast to Serializable to fit
  			// putExtra.
  			Intent intent = new Intent(RaidersDetailsNoteActivity.this, BabyDetailsActivity.class);
  			intent.putExtra("mapbrand", (Serializable) this.data);
  			startActivity(intent);
  			overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
  		}
  	}
  	
  	@Override
  	public void onResume()
  	{
  		super.onResume();
  		// Page start is paired with the page end in onPause under the same name, so Umeng can time
  		// the visit.
  		MobclickAgent.onPageStart("攻略详情");
  		MobclickAgent.onResume(this);
  	}

  	@Override
  	public void onPause()
  	{
  		super.onPause();
  		MobclickAgent.onPageEnd("攻略详情");
  		MobclickAgent.onPause(this);
  	}
}
