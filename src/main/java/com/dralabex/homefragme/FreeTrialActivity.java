/*
 * Shows a two-column grid of free-trial items loaded 20 at a time from the "tryout/get" endpoint.
 * Pulling down sets pages to 1 and pulling up increments it. Both gestures call getLoadDate, whose
 * Handler parses the JSON reply and either replaces or extends pagedata. The inner adapter reads
 * pagedata directly. Tapping an item opens the details screen with that item's map, and a
 * rightward horizontal swipe anywhere closes the activity.
 */
package com.dralabex.homefragme;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.dralabex.ifragme.LoginActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.braberia.MyProgressDialog;
import com.braberia.MyViewPager;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullableGridView;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FreeTrialActivity extends FragmentActivity {
	public MyViewPager mPager;
	private Dialog MyLoadDialog;
	private PullToRefreshLayout mPullGridView;
	/**
	 * pages is the 1-based page number that getLoadDate turns into the request offset.
	 */
	private int selectindex=0,pages=1;
	/**
	 * Starts with an empty list so the adapter reports zero items until the first reply arrives.
	 */
	private ListCommodity<Map<String,String>> pagedata=new ListCommodity<Map<String,String>>();
	private BitmapUtils bitmapUtils =null;
	/**
	 * Set while a request is pending; getLoadDate returns without sending anything while it is
	 * true.
	 */
	private Boolean refbol=false;
	private MyBaseAdapter goodsAdapter=null;
	private PullableGridView gridview=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brandmenu);
		MainGuideActivity.mga.lisactivity.add(FreeTrialActivity.this);
		// 获得上一层级传递的奢侈品品牌
		Intent brandintent = getIntent();
		brandintent.getSerializableExtra("mapbrand");
		bitmapUtils = new BitmapUtils(FreeTrialActivity.this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);// 设置默认的显示图片
		
		TextView txt_titiles = (TextView) FreeTrialActivity.this.findViewById(R.id.txt_titiles);
		txt_titiles.setText("免费试用");
		// 返回
		ImageView image_returns = (ImageView) FreeTrialActivity.this.findViewById(R.id.image_returns);
		image_returns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FreeTrialActivity.this.finish();
			}
		});
		TextView txt_gong=(TextView) findViewById(R.id.txt_gong);
		txt_gong.setText("试用中心");
		txt_gong.setVisibility(View.VISIBLE);
		txt_gong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null maplogin is treated as not logged in, so the user goes to the login
				// screen instead of the trial center.
				if (MainGuideActivity.mga.maplogin == null) {// 登录页面
					Intent intent = new Intent(FreeTrialActivity.this, LoginActivity.class);
					FreeTrialActivity.this.startActivity(intent);
					Toast.makeText(FreeTrialActivity.this.getApplicationContext(), "请先登录哟", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(FreeTrialActivity.this, FreeTrialCenterActivity.class);
					FreeTrialActivity.this.startActivity(intent);
					FreeTrialActivity.this.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				}
			}
		});
		mPullGridView=(PullToRefreshLayout) findViewById(R.id.grid_pullref);
		gridview=(PullableGridView) findViewById(R.id.pullablegridview);
		gridview.setNumColumns(2);
      	gridview.setVerticalScrollBarEnabled(false);// 设置gridview不显示滚动条
        // 添加间隔
      	int pid=FactoryTools.dip2px(FreeTrialActivity.this, 10);
      	gridview.setPadding(pid, pid, pid, pid);
      	gridview.setVerticalSpacing(20);
      	gridview.setHorizontalSpacing(20);
		goodsAdapter = new MyBaseAdapter();
		gridview.setAdapter(goodsAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FreeTrialActivity.this, FreeTrialDetailsActivity.class);
				// The grid position indexes pagedata.data directly, the same list the adapter
				// renders.
				Map<String, String> map=pagedata.data.get(position);
				intent.putExtra("mapbrand", (Serializable) map);
				FreeTrialActivity.this.startActivity(intent);
				FreeTrialActivity.this.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});
		mPullGridView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh restarts from the first page, so the reply replaces pagedata instead
				// of being appended to it.
				pages=1;
				getLoadDate();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The page number is advanced before the request, so the offset in getLoadDate
				// points at the next 20 items.
				pages++;
				getLoadDate();
			}
		});
		final ImageView image_totops=(ImageView) findViewById(R.id.image_totops);
		// An alpha of 100 out of 255 leaves the back-to-top button partly transparent.
		image_totops.getBackground().setAlpha(100);
		image_totops.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gridview.setSelection(0);
			}
		});
		
		// The xUtils listener is given false for pause-on-scroll and true for pause-on-fling, so
		// image loading stops only during flings. The inner listener still receives the scroll
		// callbacks.
		gridview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true,
				new AbsListView.OnScrollListener() {
					private int lastVisibleItemPosition = 0;
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// The button appears once the first visible item moves forward. It hides
						// only when scrolling back reaches position 0. In any other case
						// lastVisibleItemPosition is left unchanged.
						if ((firstVisibleItem) > lastVisibleItemPosition) {// 上滑
							image_totops.setVisibility(View.VISIBLE);
						} else if ((firstVisibleItem) < lastVisibleItemPosition&&gridview.getFirstVisiblePosition()==0) {// 下滑
							image_totops.setVisibility(View.GONE);
						} else {
							return;
						}
						lastVisibleItemPosition = firstVisibleItem;
					}
				}));
		// The loading dialog is created here and dismissed in the reply Handler once the first
		// response arrives.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(FreeTrialActivity.this, null);
		//第一次展示加载动画
		getLoadDate();
	}
	
	private void getLoadDate() {//获取试用列表
		if(!refbol){
			refbol=true;
			final Gson gson = new Gson();
			//结果返回处理
			Handler mHandler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Clearing the flag before anything else means every path below, including
					// early returns and caught exceptions, allows the next request.
					refbol=false;
					try {
						MyLoadDialog.dismiss();
						// Both finish calls are made because the same handler serves pull-down and
						// pull-up requests.
						mPullGridView.refreshFinish(PullToRefreshLayout.SUCCEED);
						mPullGridView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						String json=(String) msg.obj;
						if(json.equals("exception")){
							// A failed load-more is asked for again on the next pull.
							if(pages>1) pages--;
							Toast.makeText(FreeTrialActivity.this.getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
							return;
						}
						final ListCommodity<Map<String,String>> liscomm = gson.fromJson(json, new TypeToken<ListCommodity<Map<String,String>>>(){}.getType());
						// Page 1 replaces the whole object, including its count. Later pages
						// append their items and take the newest count.
						if(pages==1){
							pagedata=liscomm;
						}else{
							pagedata.data.addAll(liscomm.data);
							pagedata.count=liscomm.count;
						}
						if(pagedata.data.size()==0){
							Toast.makeText(FreeTrialActivity.this.getApplicationContext(), "暂无宝贝列表", Toast.LENGTH_SHORT).show();
						}
						// Pull-up loading stays enabled only while the reported page count is
						// greater than the pages already loaded.
						if(pagedata.getPageCount()>pages){
							mPullGridView.setLoadpullUp(true);
						}else{
							mPullGridView.setLoadpullUp(false);
						}
						goodsAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						if(pages>1) pages--;
						Toast.makeText(FreeTrialActivity.this.getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
					}
					super.handleMessage(msg);
				}
			};
			//获取交互参数
			Map<String, String> parms = new HashMap<String, String>();
			// The offset is (pages-1)*20 and "to" is the fixed page size; for example, page 3
			// sends from=40 and to=20.
			parms.put("from",(pages-1 )* 20 + "");
			parms.put("to", 20 + "");
			HttpUtils.sendGetMessage(parms, HttpUtils.path+"tryout/get", mHandler,FreeTrialActivity.this);
		}
	}
	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;
	/**
	 * A right swipe is detected here, before child views see the event. Down at (100,300) and up
	 * at (180,320) gives dx=80 and dy=20, so the activity finishes and the event is consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = ev.getX();
			y1 = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			x2 = ev.getX();
			y2 = ev.getY();
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * The adapter reads the live pagedata list without copying it, so every change in the Handler
	 * must be followed by notifyDataSetChanged.
	 */
	private class MyBaseAdapter extends BaseAdapter {
		public int getCount() {
			return pagedata.data.size();
		}
		public Object getItem(int position) {
			return pagedata.data.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> goods=pagedata.data.get(position);
			ViewHolder holder=null;
			// Inflated rows keep their looked-up views in a ViewHolder tag, so recycled rows skip
			// the findViewById calls.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(FreeTrialActivity.this).inflate(R.layout.item_freebady, null);
				holder.img_head=(ImageView) convertView.findViewById(R.id.img_head);
				holder.txt_price=(TextView) convertView.findViewById(R.id.txt_price);
				holder.txt_title=(TextView) convertView.findViewById(R.id.txt_title);
				holder.txt_xiao=(TextView) convertView.findViewById(R.id.txt_xiao);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			LinearLayout.LayoutParams rp =(LinearLayout.LayoutParams) holder.img_head.getLayoutParams();
			// The image height is element 1 of FactoryTools.getWindowManager halved, minus twice
			// the 10 dp grid padding and another 10 px.
			rp.height=FactoryTools.getWindowManager(FreeTrialActivity.this)[1]/2-(FactoryTools.dip2px(FreeTrialActivity.this, 10)*2+10);
			
			holder.txt_title.setText(goods.get("title"));
			holder.txt_price.setText(goods.get("maxprice"));
			holder.txt_price.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);
			holder.txt_price.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG);// 设置中划线
			holder.txt_price.getPaint().setAntiAlias(true);// 抗锯齿
			SpannableString msp = new SpannableString("限量"+goods.get("count")+"份");
			// The span starts after the two-character prefix and covers only the count digits; for
			// count "15", characters 2 to 4 are colored in "限量15份".
			msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.reds)), 2, goods.get("count").length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.txt_xiao.setText(msp);
			// The image URL comes from the item's "simg" field, and BitmapUtils shows the
			// default_1 image while it loads.
			bitmapUtils.display(holder.img_head, goods.get("simg"));
			return convertView;
		}
		class ViewHolder {
			ImageView img_head;
			TextView txt_title;
			TextView txt_price;//原价
			TextView txt_xiao;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 统计页面 友盟记录
		MobclickAgent.onPageStart("商品展示"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// 统计页面 友盟记录
		MobclickAgent.onPageEnd("商品展示");
		MobclickAgent.onPause(this);
	}
	
}
