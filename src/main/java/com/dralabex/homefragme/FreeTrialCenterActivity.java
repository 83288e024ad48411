/*
 * Shows the signed-in member's trial applications in a pull-to-refresh list, filtered by one of
 * three status tabs laid out in a grid. onCreate, tab clicks and both pull gestures all go through
 * getLoadDate, which sends a paged GET with the member id and tab status and handles the reply on
 * a per-request Handler. The shared fields selectindex, pages, pagedata, refbol and loads tie
 * these together: refbol blocks overlapping requests, loads marks stale replies, and pages decides
 * on reply whether data is replaced or appended. Both adapters read selectindex and pagedata
 * directly, so every change to them is followed by notifyDataSetChanged. A right swipe anywhere
 * finishes the activity.
 */
package com.dralabex.homefragme;

import android.app.Activity;
import android.app.Dialog;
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
import com.braberia.MyProgressDialog;
import com.braberia.MyViewPager;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullableListView;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 试用中心
 */

public class FreeTrialCenterActivity extends Activity{
	
	/**
	 * Grid of status tabs with one column per entry of datalis, so adding a label adds a column.
	 */
	private GridView grid_view ;
	
	private MyAdapter myadapter ;
	
	public MyViewPager mPager;
	
	/**
	 * Each label's index is the status value getLoadDate sends and the case MyBaseAdapter uses for
	 * its status line.
	 */
	private String[] datalis = {"申请中","申请成功","申请失败"} ;
	
	/**
	 * Index of the selected tab, read by both adapters and by getLoadDate.
	 */
	private int selectindex = 0;
	
	private PullToRefreshLayout mPullListView  ;
	private PullableListView lisview;//用来显示数据的listview
	/**
	 * Pages are 1-based: page n asks for offset (n-1)*20, so page 3 sends from=40.
	 */
	private int pages=1;//用来记录当前页数
	/** 商品列表分页数据 */
	private ListCommodity<Map<String,String>> pagedata = new ListCommodity<Map<String,String>>();

	private BitmapUtils bitmapUtils = null;
	private MyBaseAdapter mba = null;
	private Map<String,String>  mapbrand;
	/**
	 * True while a request is in flight; getLoadDate ignores calls while it is set.
	 */
	private Boolean refbol  = false ;
	/** Counts the requests sent; a reply to any but the last one is left unread. */
	private int loads = 0 ;
	
	/**
	 * Replaced on each tab switch and dismissed by the handler of the current request.
	 */
	private Dialog MyLoadDialog ; //加载
	
	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorderform);
		// Registers this activity in the list kept on MainGuideActivity.mga.
		MainGuideActivity.mga.lisactivity.add(this);
		bitmapUtils =new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		((TextView)findViewById(R.id.txt_titiles)).setText("试用中心");
		((ImageView)findViewById(R.id.image_returns)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		grid_view = (GridView) findViewById(R.id.grid_view);
		myadapter = new MyAdapter();
		grid_view.setNumColumns(datalis.length);
		grid_view.setAdapter(myadapter);
		grid_view.setSelector(new ColorDrawable(Color.TRANSPARENT));//去除点击背景
		// 计算GridView的宽度
		int gridviewWidth =FactoryTools.getWindowManager(this)[1];
		// Width comes from index 1 of FactoryTools.getWindowManager(this); height fills the
		// parent.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		grid_view.setLayoutParams(params);
		grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectindex = position;
				// Back to page 1 with an empty list, so the old tab's rows are not shown under the
				// new highlight; both adapters are refreshed because both read selectindex.
				pages=1;
				pagedata.data.clear();
				myadapter.notifyDataSetChanged();
				mba.notifyDataSetChanged();
				// The old dialog is closed first so only one loading dialog stays on screen.
				MyLoadDialog.dismiss();
				MyLoadDialog = MyProgressDialog.MyLoadShowDialog(FreeTrialCenterActivity.this, null);
				// A request still in flight is for the old tab: its reply goes unread, so the new
				// tab's request is sent at once.
				refbol = false ;
				getLoadDate();
			}
		});
		
		mPullListView = (PullToRefreshLayout)findViewById(R.id.list_pullref);
		mPullListView.setVisibility(View.VISIBLE);
		
		lisview = (PullableListView) findViewById(R.id.pullablelistview);
		lisview.setVerticalScrollBarEnabled(false);
		int pids = FactoryTools.dip2px(this, 10f) ;
		lisview.setPadding(pids, pids, pids, pids);
		mba = new MyBaseAdapter();
		lisview.setAdapter(mba);
		mPullListView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener(){
			/** 下拉刷新 */
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Page 1 makes the reply replace pagedata; if a request is still running,
				// getLoadDate drops this call.
				pages = 1 ;
				getLoadDate();
			}
			/** 上拉加载更多 */
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// While a request runs this pull is refused; a failed page is rolled back in the
				// handler, so the next pull asks for it again.
				if(refbol){
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					return;
				}
				// Raised before the request; the handler lowers it again if this page fails.
				pages ++ ;
				getLoadDate();
			}
			
		});
		
		// Image loading pauses during flings but not during ordinary scrolls.
		lisview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,false,true));
		
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(FreeTrialCenterActivity.this, null);
		getLoadDate();
	}

	
	
	/**
	 * Fetches one page of applications for the selected tab; a call made while a request is still
	 * in flight is dropped, so a pull during loading sends nothing (a tab switch clears the guard
	 * first).
	 */
	private void getLoadDate(){
		if(!refbol){
			// Cleared in the handler or by a tab switch, so the guard holds until the response
			// (or the "exception" marker) comes back.
			refbol = true ;
			// Each request captures its own number; the handler compares it with the current loads
			// to spot a superseded reply.
			final int load = ++loads ;
			Gson gson = new Gson();
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// A reply for a tab left since is dropped; it only ends the pull it answers.
					if(load != loads){
						// Only ends the pull; refbol stays set because the newer request still
						// owns it.
						mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						return;
					}
					refbol = false ;
					try{
						MyLoadDialog.dismiss();
						// pages is read at reply time, so it must not change between request and
						// reply; the refbol guard and the tab switch's reset keep it that way.
						if(pages == 1){
							mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
						}else{
							mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
						String json = (String) msg.obj;
						// A failed later page is rolled back, e.g. pages 3 becomes 2, so the next
						// pull asks for page 3 again.
						if (json.equals("exception")) {
							if(pages > 1) pages-- ;
							Toast.makeText(getApplicationContext(),R.string.exception,Toast.LENGTH_SHORT).show();
						}else{
							// The TypeToken lets Gson build the generic ListCommodity of maps;
							// malformed JSON throws into the catch below.
							ListCommodity<Map<String, String>> liscomm = gson.fromJson(json,new TypeToken<ListCommodity<Map<String, String>>>() {}.getType());
							if(pages == 1){
								// Page 1 replaces the whole list, dropping rows from earlier
								// pulls.
								pagedata = liscomm ;
							}else{
								// Later pages append their rows and take the newest count.
								pagedata.data.addAll(liscomm.data) ;
								pagedata.count = liscomm.count ;
							}
							if(pagedata.data.size() ==0 ){
								Toast.makeText(getApplicationContext(), "暂无试用列表", Toast.LENGTH_SHORT).show();
							}
							// Pull-up loading stays enabled only while getPageCount() is above the
							// page just loaded.
							if(pagedata.getPageCount() > pages){
								mPullListView.setLoadpullUp(true);
							}else{
								mPullListView.setLoadpullUp(false);
							}
							mba.notifyDataSetChanged();
						}
					}catch (Exception e){
						// Any error here, such as a non-string reply, rolls back a later page the
						// same way; refbol was already cleared above.
						if(pages > 1) pages-- ;
						Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
					}
					super.handleMessage(msg);
				}
			};
			Map<String,String> parms = new HashMap<String, String>();
			// from is the row offset of the page, and to is always 20.
			parms.put("from",(pages-1)*20+"");
			parms.put("to","20");
			parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
			// The status sent equals the tab index; an index outside 0 to 2 sends no status.
			switch (selectindex) {
			case 0:
				parms.put("status","0");
				break;
			case 1:
				parms.put("status","1");
				break;
			case 2:
				parms.put("status","2");
				break;
			default:
				break;
			}
			// The reply string arrives later on mHandler, on the thread that created it.
			HttpUtils.sendGetMessage(parms,HttpUtils.path + "tryout/myapply/get", mHandler,FreeTrialCenterActivity.this);
		}
	};
	
	
	/**
	 * Positions of the last down and up events, compared in dispatchTouchEvent.
	 */
	float x1, x2, y1, y2; 
	// 右滑关闭页面
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {  
        if (event.getAction() == MotionEvent.ACTION_DOWN) {  
	         x1 = event.getX();  
	         y1 = event.getY();  
         }  
         if (event.getAction() == MotionEvent.ACTION_UP) {  
	         x2 = event.getX();  
	         y2 = event.getY();  
	         // A mostly horizontal rightward drag closes the page: down at (10,100) and up at
	         // (80,120) gives dx 70 and dy 20, so the event is consumed and the activity finishes.
	         if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {  
	             finish();  
	             return true;  
	         }  
         }  
         return super.dispatchTouchEvent(event);  
     } 
	
	@Override
	public void onResume(){
		super.onResume();
		// The page name must match the one in onPause so Umeng pairs start and end.
		MobclickAgent.onPageStart("商品展示"); 			//统计页面
		 MobclickAgent.onResume(this); 				//统计时长
	}
	
	@Override
	public  void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd("商品展示"); 				//统计页面
	    MobclickAgent.onPause(this);            	//统计时长 
	  }

	/**
	 * Adapter for the tab grid; each cell shows a label plus an indicator bar coloured by whether
	 * it is the selected tab.
	 */
	class MyAdapter extends BaseAdapter{
		
		public int getCount() {
			// Both branches give datalis.length.
			return datalis.length == 0 ? 0:datalis.length;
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
			String txt = datalis[position] ;
			ViewHolder holder ;
			if(convertView == null){
				// A recycled cell keeps its holder in the view tag, so inflation and findViewById
				// happen once per cell.
				convertView = LayoutInflater.from(FreeTrialCenterActivity.this).inflate(R.layout.item_grdorder, null);
				holder = new ViewHolder();
				holder.view_notebook = convertView.findViewById(R.id.view_notebook);
				holder.txt_notebook = ((TextView) convertView.findViewById(R.id.txt_notebook));
				convertView.setTag(holder) ;
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_notebook.setText(txt);
			// The selected tab gets red text and a red bar; the others reset to black and
			// transparent, since recycled cells may carry the old highlight.
			if(selectindex == position){
				holder.txt_notebook.setTextColor(getResources().getColor(R.color.reds));
				holder.view_notebook.setBackgroundColor(getResources().getColor(R.color.reds));
			}else{
				holder.txt_notebook.setTextColor(Color.BLACK);
				holder.view_notebook.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView txt_notebook ;
			View view_notebook ;
		}
		
	}
	
	
	/**
	 * Adapter for the application list, showing pagedata.data row by row; it must be notified
	 * after pagedata is replaced or extended.
	 */
	private class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pagedata.data.size() ;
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
			// Each row is a map from the server, read by the keys title, maxprice, dt and simg.
			Map<String,String> goods = pagedata.data.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(FreeTrialCenterActivity.this).inflate(R.layout.item_freetrialcenterbady, null);
				holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
				holder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
				holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				holder.txt_times = (TextView) convertView.findViewById(R.id.txt_times);
				holder.txt_status = (TextView) convertView.findViewById(R.id.txt_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txt_title.setText(goods.get("title"));
			holder.txt_price.setText("价格："+goods.get("maxprice"));
			
			holder.txt_times.setText("申请时间："+goods.get("dt"));
			
			// The status line follows the selected tab rather than the row, since the list only
			// holds that tab's applications.
			switch (selectindex) {
			case 0:
				holder.txt_status.setText("审核中，请耐心等待！");
				break;
			case 1:
				holder.txt_status.setText("恭喜您！申请成功！");
				break;
			case 2:
				holder.txt_status.setText("对不起您！申请失败！");
				break;
			default:
				break;
			}

			// Loads the image from the simg value, showing default_1 until it arrives.
			bitmapUtils.display(holder.img_head, goods.get("simg"));

			Log.e("goods", goods.toString());
			return convertView;
		}

		class ViewHolder {
			ImageView img_head;
			TextView txt_price;
			TextView txt_title;
			TextView txt_times;
			TextView txt_status;
		}
	}
	
}
