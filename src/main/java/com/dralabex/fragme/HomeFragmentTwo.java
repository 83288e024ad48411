/*
 * Shows a two-column grid of goods fetched page by page from the "good/get" endpoint, with
 * pull-to-refresh, load-more, a back-to-top button and a tap that opens the details screen for an
 * item. The first time the fragment becomes visible, the first page is loaded. After that, the
 * refresh and load-more listeners set pages and then call getLoadDate. getLoadDate's Handler
 * parses the JSON reply into pagedata, which the adapter reads by position. The refbol flag keeps
 * only one request in flight, and it is shared between the listeners, getLoadDate and the Handler.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.dralabex.homefragme.BabyDetailsActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.braberia.MyProgressDialog;
import com.beldeto.PullToRefreshLayout;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HomeFragmentTwo extends Fragment {

	private PullToRefreshLayout mPullGridView;
	private GridView gridview;
	/**
	 * One-based page number. Zero means nothing has been requested yet, and setUserVisibleHint
	 * relies on that for the first load.
	 */
	private int pages = 0;
	private MyBaseAdapter mba = null;
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();
	private View messageLayout;
	private FragmentActivity fa;
	private BitmapUtils bitmapUtils = null;
	/**
	 * True from the moment getLoadDate sends a request until its Handler runs. While it is set,
	 * new requests and page changes are ignored.
	 */
	private Boolean refbol = false;
	/**
	 * Ten dp converted to pixels. It is used for the grid padding and again in each cell's image
	 * height.
	 */
	private int pid;
	private  Dialog MyLoadDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fa =getActivity();
		bitmapUtils = new BitmapUtils(fa);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		messageLayout = inflater.inflate(R.layout.fragment_hometwo, container,false);
		
		mPullGridView = (PullToRefreshLayout) messageLayout
				.findViewById(R.id.grid_pullref);
		gridview = (GridView) messageLayout.findViewById(R.id.pullablegridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setNumColumns(2);//设置每行显示的个数
		gridview.setVerticalScrollBarEnabled(false);
        gridview.setVerticalSpacing(20);// 纵轴间距
        gridview.setHorizontalSpacing(20);//横轴间距
        
		mba = new MyBaseAdapter();
		gridview.setAdapter(mba);// 适配器
		pid=FactoryTools.dip2px(fa, 10);//设置图片间隔
		gridview.setPadding(pid, pid, pid, pid);
		//设置条目的点击事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(fa,
						BabyDetailsActivity.class);
				// arg2 is the adapter position, so it indexes the same pagedata.data list that
				// MyBaseAdapter draws.
				intent.putExtra("mapbrand", (Serializable) pagedata.data.get(arg2));
				startActivity(intent);
				fa.overridePendingTransition(R.anim.push_out_right,
						R.anim.push_out_left);
			}
		});

		mPullGridView
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// The page changes only when getLoadDate will send it; a failed load
						// takes a load-more's page back.
						if (!refbol)
							pages = 1;
						
						getLoadDate();
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						if (!refbol)
							pages++;
						
						getLoadDate();
					}

				});
		final ImageView image_totop=(ImageView) messageLayout.findViewById(R.id.image_totops);
		image_totop.getBackground().setAlpha(100);
		image_totop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gridview.setSelection(0);
			}
		});

		
		 // The wrapper lets BitmapUtils pause image loading according to its two flags, then
		 // forwards scroll events to the inner listener.
		 gridview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true, new AbsListView.OnScrollListener() {  
			 private int lastVisibleItemPosition;//标记上次滑动位置  
			 @Override  
			 public void onScrollStateChanged(AbsListView view, int scrollState) {  
			 }  
			 @Override  
			 public void onScroll(AbsListView view, int firstVisibleItem,  int visibleItemCount, int totalItemCount) {  
				 // Scrolling down shows the button. It is hidden only when scrolling up reaches
				 // the top. Any other case returns without saving the position: with a last value
				 // of 8, a scroll up to 5 keeps 8, and a later scroll to 0 hides the button and
				 // saves 0.
				 if(firstVisibleItem > lastVisibleItemPosition){
					 image_totop.setVisibility(View.VISIBLE);
				 }else if(firstVisibleItem < lastVisibleItemPosition && gridview.getFirstVisiblePosition()==0){
					 image_totop.setVisibility(View.GONE);
				 }else{
					 return;
				 }
				 lastVisibleItemPosition = firstVisibleItem;  
			 }  
		       
		  })); 
		
		return messageLayout;

	}

	private class MyBaseAdapter extends BaseAdapter {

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
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			Map<String, String> goods = pagedata.data.get(arg0);
			ViewHolder vh;
			if (arg1 == null) {
				vh = new ViewHolder();
				arg1 = LayoutInflater.from(fa).inflate(R.layout.item_bady,
						null);
				vh.img_head = (ImageView) arg1.findViewById(R.id.img_head);
				vh.txt_price = (TextView) arg1.findViewById(R.id.txt_price);
				vh.txt_title = (TextView) arg1.findViewById(R.id.txt_title);
				vh.txt_zan = (TextView) arg1.findViewById(R.id.txt_zan);
				vh.txt_xiao = (TextView) arg1.findViewById(R.id.txt_xiao);
				arg1.setTag(vh);
			} else {
				vh = (ViewHolder) arg1.getTag();
			}
			LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) vh.img_head.getLayoutParams();
			// The image height is half of the second value from getWindowManager, minus 2*pid+10.
			// For example, with 1920 and pid 30 this gives 960-70 = 890 px.
			rp.height=FactoryTools.getWindowManager(fa)[1]/2-(pid*2+10);//设置显示图片高度
			vh.txt_title.setText(goods.get("title"));
			vh.txt_price.setText("¥"+goods.get("minprice"));
			vh.txt_zan.setText("♡ "+goods.get("collectioncount"));
			vh.txt_xiao.setText("销量 "+goods.get("sales"));
			bitmapUtils.display(vh.img_head,
					goods.get("simg"));
		
			return arg1;
		}

		/**
		 * Returns the visible index range, widened by one item before it and clamped to the last
		 * index. For example, visible positions 4..9 with 8 items give {3,7}. With no items the
		 * end is -1.
		 */
		public int[] loadImage() {
			int start = gridview.getFirstVisiblePosition();// 可视区域第一个位置
			if (start > 0)
				start = start - 1;
			int end = gridview.getLastVisiblePosition();// 可视区域最后一个位置
			if (end >= getCount())
				end = getCount() - 1;
			return new int[] { start, end };
		}

		class ViewHolder {
			ImageView img_head;
			TextView txt_title,txt_price,txt_zan,txt_xiao;
		}
	}

	
	private void getLoadDate() {
		if (refbol) {
			return;
		}
		refbol = true;

		final Gson gson = new Gson();

		final Handler mHandler = new Handler() {

			public void handleMessage(Message msg) {

				// Cleared before anything else, so a failed or unparsable reply still allows the
				// next request.
				refbol = false;

				try {
					if (MyLoadDialog != null) {
						MyLoadDialog.dismiss();
					}
					
					// Both finish calls run because the Handler does not know whether a refresh or
					// a load-more started the request.
					mPullGridView.refreshFinish(PullToRefreshLayout.SUCCEED);
					mPullGridView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					String json = (String) msg.obj;
					 Log.e("aaaaaa", json);
					// A reply equal to this string is handled as a failed request: the message is
					// shown, the page goes back one step (never below 1), and the list is kept as
					// it is.
					if (json.equals("exception")) {
						Toast.makeText(fa.getApplicationContext(),
								R.string.exception, Toast.LENGTH_SHORT).show();
						if (pages > 1)
							pages--;
						return;
					}

					ListCommodity<Map<String, String>> liscomm = gson
							.fromJson(
									json,
									new TypeToken<ListCommodity<Map<String, String>>>() {
									}.getType());


					

			        // Page 1 replaces the list and any later page is appended to it, so a refresh
			        // drops items that were loaded earlier.
			        if (pages == 1) {
			        	pagedata.data.clear();
					}
					pagedata.data.addAll(liscomm.data);
					pagedata.count = liscomm.count;
					if (pagedata.data.size() == 0) {
						Toast.makeText(fa.getApplicationContext(),
								"暂无商品列表", Toast.LENGTH_SHORT).show();
					}
					// Load-more stays enabled only while pagedata.getPageCount() is above the
					// current page, so the last page turns pull-up off.
					if (pagedata.getPageCount() > pages) {
						mPullGridView.setLoadpullUp(true);
					} else {
						mPullGridView.setLoadpullUp(false);
					}
					mba.notifyDataSetChanged();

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
		// The offset is (pages-1)*20, and "to" is always the page size of 20, so page 3 asks from
		// 40 for 20 items. pages must already be at least 1 here.
		parms.put("from", ((pages - 1) * 20)+"" );
		parms.put("to", "20" );
		HttpUtils.sendGetMessage(parms,
				HttpUtils.path+"good/get", mHandler,fa);

	}
	
	@Override  
	public void setUserVisibleHint(boolean isVisibleToUser) {  
	    super.setUserVisibleHint(isVisibleToUser);  
	    if(isVisibleToUser){  
	       // 相当于Fragment的onResume   
	    	if(pages==0){
	    		pages = 1;
	    		MyLoadDialog= MyProgressDialog.MyLoadShowDialog(fa, null);
	    		getLoadDate();
	    	}
	    	
	    }  
	}  

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is passed to onPageStart here and to onPageEnd in onPause, so each
		// visible period is counted as one view of that page.
		MobclickAgent.onPageStart("热门礼品"); //统计页面
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("热门礼品");
	}

}
