/*
 * Shows the logged-in member's trial applications as a paged list under three tabs: all, in
 * progress and announced. A tap on a tab, a pull-down or a pull-up each set selectindex or pages
 * and call getLoadDate. getLoadDate sends one GET request for 20 rows, and its Handler parses the
 * JSON reply into pagedata. For page 1 the reply replaces pagedata; for later pages it is
 * appended. MyBaseAdapter draws the rows from pagedata, and MyAdapter draws the tab strip. A
 * rightward swipe anywhere closes the screen.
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
 * 用户试用申请
 */
public class YiYuanGouCenterActivity extends Activity {
	/**
	 * Tab labels; a label's index becomes selectindex, which getLoadDate sends as the status
	 * value, and the label count sets the grid's column count.
	 */
	private String[] datalis={"全部","进行中","已揭晓"};
	private int selectindex=0;
	/**
	 * Page number, starting at 1; getLoadDate sends from=(pages-1)*20, so page 3 asks for rows
	 * starting at 40.
	 */
	private int pages=1;
	private GridView grid_view;
	private PullableListView lisview ;
	/**
	 * Replaced whole by a page-1 reply and appended to by later pages; both adapters read it
	 * directly, so after a change they need notifyDataSetChanged.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String,String>>();
	private Map<String, String> mapbrand;
	private Dialog MyLoadDialog;
	private BitmapUtils bitmapUtils=null;
	private PullToRefreshLayout mPullListView ;
	/**
	 * Set while a request is in flight and cleared in the handler, so a second pull during a load
	 * sends nothing; a tab tap clears it and sends its own request.
	 */
	private Boolean refbol = false ;//保证提交数据时不会多次发送请求
	/** Counts the requests sent; a reply to any but the last one is left unread. */
	private int loads = 0;
	private MyBaseAdapter mba = null;
	public MyViewPager mPager ;
	private MyAdapter myadapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorderform);	
		// Adds this screen to the activity list kept on MainGuideActivity.mga.
		MainGuideActivity.mga.lisactivity.add(YiYuanGouCenterActivity.this);
		bitmapUtils = new BitmapUtils(YiYuanGouCenterActivity.this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		
		((TextView)YiYuanGouCenterActivity.this.findViewById(R.id.txt_titiles)).setText("试用中心");
		((ImageView)YiYuanGouCenterActivity.this.findViewById(R.id.image_returns)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				YiYuanGouCenterActivity.this.finish();
			}
		});
		grid_view=(GridView) findViewById(R.id.grid_view);
		myadapter = new MyAdapter();
		grid_view.setNumColumns(datalis.length);
		grid_view.setAdapter(myadapter);
		grid_view.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The grid width is the second value returned by FactoryTools.getWindowManager.
		grid_view.setLayoutParams(new LinearLayout.LayoutParams(FactoryTools.getWindowManager(YiYuanGouCenterActivity.this)[1], LinearLayout.LayoutParams.MATCH_PARENT));
		grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				selectindex=position;
				pages=1;
				// The rows are emptied before the reply arrives, so the old tab's rows disappear
				// at once; the first notify moves the highlight and the second clears the list.
				pagedata.data.clear();
				myadapter.notifyDataSetChanged();
				mba.notifyDataSetChanged();
				// The open dialog is dismissed before a new one is assigned, because the handler
				// dismisses only the dialog held in MyLoadDialog.
				MyLoadDialog.dismiss();
				MyLoadDialog=MyProgressDialog.MyLoadShowDialog(YiYuanGouCenterActivity.this, null);
				// A request still in flight is for the old tab: its reply goes unread, so the new
				// tab's request is sent at once.
				refbol=false;
				getLoadDate();
			}
	    });
		
		mPullListView=(PullToRefreshLayout)findViewById(R.id.list_pullref);
		mPullListView.setVisibility(View.VISIBLE);
		lisview=(PullableListView)findViewById(R.id.pullablelistview);
		lisview.setVerticalScrollBarEnabled(false);
		int pid = FactoryTools.dip2px(YiYuanGouCenterActivity.this, 10);
		lisview.setPadding(pid, pid, pid, pid);
		mba = new MyBaseAdapter();
		lisview.setAdapter(mba);
		mPullListView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				pages = 1 ; 
				getLoadDate();
			}
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				// While a request runs this pull is refused; a failed page is rolled back in the
				// handler, so the next pull asks for it again.
				if(refbol){
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					return;
				}
				// The page is raised before the request; the handler lowers it again if the
				// request fails.
				pages++;
				getLoadDate();
			}
		});
		
		// Bitmap loading keeps running during a normal scroll and pauses during a fling.
		lisview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false,true));
		
		//加提示框
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(YiYuanGouCenterActivity.this, null);
		getLoadDate();
	}
	
	/**
	 * Loads one page for the current tab. The handler runs on the thread that calls this method
	 * and reads pages and selectindex as they are when the reply arrives; a reply sent before the
	 * last tab tap is left unread.
	 */
	private void getLoadDate() {
		if(refbol==false){//如果为 false 就发送请求
			refbol=true;
			// Each request keeps its own number, so the handler can tell whether it answers the
			// latest request.
			final int load = ++loads;
			final Gson gson = new Gson();
			final Handler mHandler=new Handler(){
				public void handleMessage(Message msg) {
					// A reply for a tab left since is dropped; it only ends the pull it answers.
					if(load != loads){
						mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						return;
					}
					refbol=false;
    				try {
    					MyLoadDialog.dismiss();
    					// Page 1 came from a refresh or a tab change, so the refresh animation is
    					// ended; any other page ends the load-more animation.
    					if(pages==1){
    						mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED) ; 			
    					}else{
    						mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED) ; 
    					}
    					
    					final String json = (String) msg.obj;
    					// The literal string "exception" in the reply marks a failed request.
    					if(json.equals("exception")){
    						// The page is rolled back so that the next pull-up asks for the same
    						// page again. Page 1 is never lowered.
    						if(pages>1) pages--;
    						Toast.makeText(YiYuanGouCenterActivity.this.getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
    					}else{
    						ListCommodity<Map<String, String>> liscomm = gson.fromJson(json,new TypeToken<ListCommodity<Map<String, String>>>() {}.getType());
    						if(pages==1){
    							// A page-1 reply replaces the list along with its count. Later
    							// replies add their rows and take over the new total.
    							pagedata=liscomm;
    						}else{
    							pagedata.data.addAll(liscomm.data);
    							pagedata.count=liscomm.count;
    						}
    						if(pagedata.data.size() == 0){
    							Toast.makeText(YiYuanGouCenterActivity.this.getApplicationContext(),"暂无洗愿申请", Toast.LENGTH_SHORT).show();
    						}
    						
    						// Pull-up is allowed only while pages is below getPageCount(). For
    						// example, if getPageCount() returns 3, pull-up stays on after pages 1
    						// and 2 and turns off after page 3.
    						if(pagedata.getPageCount()>pages){
    							mPullListView.setLoadpullUp(true);
    						}else{
    							mPullListView.setLoadpullUp(false);
    						}
    						mba.notifyDataSetChanged();
    					}
    				} catch (Exception e) {
    					// Any failure in parsing or updating rolls back the page in the same way
    					// as a failed request.
    					if(pages>1) pages--;
    					Toast.makeText(YiYuanGouCenterActivity.this.getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
    				}
					super.handleMessage(msg);
				}
			};
			Map<String, String> parms=new HashMap<String, String>();
			// The to value is always 20 and does not depend on the page.
			parms.put("from",(pages-1)*20+"");
			parms.put("to",""+20);
			// Reads the member id from the shared login map.
			parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
			// Each tab index is sent as the status value of the same number; any other index sends
			// no status.
			switch (selectindex) {
			case 0:
				parms.put("status", "0");
				break;
			case 1:
				parms.put("status", "1");
				break;
			case 2:
				parms.put("status", "2");
				break;

			default:
				break;
			}
			HttpUtils.sendGetMessage(parms,HttpUtils.path+"tryout/myapply/get", mHandler,YiYuanGouCenterActivity.this);
		}
	}
	
	/**
	 * Draws the tab strip. Each cell shows the selected tab in the red colour, with a red
	 * underline view beneath it.
	 */
	class MyAdapter extends BaseAdapter {
		public int getCount() {
			if (datalis.length==0) {
				return 0;
			} else {
				return datalis.length;
			}
		}
		public Object getItem(int position) {
			return datalis[position];
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView,ViewGroup parent) {
			final String txt=datalis[position];
			// The ViewHolder kept in the view's tag saves repeated findViewById calls when a cell
			// view is reused.
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(YiYuanGouCenterActivity.this).inflate(R.layout.item_grdorder, null);
				vh = new ViewHolder();
				vh.view_notebook=convertView.findViewById(R.id.view_notebook);
				vh.txt_notebook = (TextView) convertView.findViewById(R.id.txt_notebook);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.txt_notebook.setText(txt);
			if (selectindex==position) {
				vh.txt_notebook.setTextColor(getResources().getColor(R.color.reds));
				vh.view_notebook.setBackgroundColor(getResources().getColor(R.color.reds));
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

	/**
	 * Draws one row per map in pagedata.data, using the keys title, maxprice, dt, status and simg.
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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String,String> goods = pagedata.data.get(position);
			ViewHolder vh = null;
			if (convertView == null) {
				vh =new ViewHolder();
				convertView=LayoutInflater.from(YiYuanGouCenterActivity.this).inflate(R.layout.item_freetrialcenterbady, null);
				vh.img_head=(ImageView) convertView.findViewById(R.id.img_head);
				vh.txt_price=(TextView) convertView.findViewById(R.id.txt_price);
				vh.txt_title=(TextView) convertView.findViewById(R.id.txt_title);
				vh.txt_times=(TextView) convertView.findViewById(R.id.txt_times);
				vh.txt_status=(TextView) convertView.findViewById(R.id.txt_status);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.txt_title.setText(goods.get("title"));
			vh.txt_price.setText("价格："+goods.get("maxprice"));
			vh.txt_times.setText("申请时间："+goods.get("dt"));
			// The status text follows the row's own status, so the all tab shows each row's state.
			switch(Integer.parseInt(goods.get("status"))){
			case 0:
				vh.txt_status.setText("审核中，请耐心等待！");
				break;
			case 1:
				vh.txt_status.setText("恭喜您！申请成功！");
				break;
			case 2:
				vh.txt_status.setText("对不起您！申请失败！");
				break;
			}
			// Loads the image asynchronously, showing the default image set in onCreate until it
			// arrives.
			bitmapUtils.display(vh.img_head,goods.get("simg"));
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
	
	/**
	 * Position of the last touch-down, compared against the position of the touch-up.
	 */
	float y1, y2, x1, x2;
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// A swipe closes the screen when the finger ends more than 50 px to the right with
			// less than 50 px of vertical drift. For example, down at (100, 400) and up at (180,
			// 430) closes it. Returning true keeps the up event from reaching the views.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				YiYuanGouCenterActivity.this.finish();
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name passed to onPageStart here matches the one passed to onPageEnd in onPause.
		MobclickAgent.onPageStart("商品展示");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商品展示");
		MobclickAgent.onPause(this);
	}
	
}
