/*
 * Lists the member's balance transactions from the trade/get endpoint in a pull-to-refresh list,
 * twenty rows per page. Pulling down resets pages to 1 and pulling up increments it. Either way
 * getLoadDate requests the list again, the reply replaces pagedata whole, and the adapter redraws
 * from it. The reply's page count decides whether pull-up stays enabled, and pages decides which
 * finish call ends the pull gesture. A rightward swipe closes the screen.
 */
package com.dralabex.ifragme;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullableListView;
import com.tool.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 余额明细
 * 
 */
public class MyAccountBalanceActivity extends Activity{

	float x1, x2, y1, y2;// 手势的坐标
	private int pid;
	/**
	 * 1-based page number; it sets the request size and chooses between refreshFinish and
	 * loadmoreFinish.
	 */
	private int pages = 1;// 分页的标记
	private Dialog MyLoadDialog;	// 提示弹出框
	/**
	 * Replaced, not appended to, by each reply. The adapter reads its data list directly, so
	 * notifyDataSetChanged must follow each replacement.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();
	private MyBaseAdapter mba;					// 数据填充
	private PullToRefreshLayout mPullListView;		// 下来刷新，上拉加载更多
	private PullableListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccountbalance);
		
		TextView txt_titiles = (TextView) findViewById(R.id.txt_titiles);
		txt_titiles.setText("余额明细");
		
		ImageView iv_re = (ImageView) findViewById(R.id.image_returns);
		iv_re.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		
		mPullListView = (PullToRefreshLayout) findViewById(R.id.list_pullref);
		listView = (PullableListView) findViewById(R.id.pullablelistview);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setVerticalScrollBarEnabled(false);
		mba = new MyBaseAdapter();
		listView.setAdapter(mba);
		
		mPullListView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pages = 1;
				getLoadDate();
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pages++;
				getLoadDate();
			}
		});
		
		// Kept in a field so that every reply and onDestroy can dismiss it.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		
		getLoadDate();
		
	}
	
	private void getLoadDate() {

		final Gson gson = new Gson();
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Dismissed first, so the dialog closes whatever the reply holds.
					MyLoadDialog.dismiss();
					// pages still holds the value of the request just answered, so page 1 ends a
					// pull-down and any later page ends a pull-up.
					if (pages == 1) {
						mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
					} else {
						mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
					String str = (String) msg.obj;
					Log.e("账单明细", str);
					if (str.equals("exception")) {
						Toast.makeText(getApplicationContext(),R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
				
					pagedata = gson.fromJson(str,new TypeToken<ListCommodity<Map<String, String>>>() {}.getType());
					
					// This toast does not return; the adapter is still notified below, so a list
					// shown earlier is emptied.
					if (pagedata.data.size() == 0) {
						Toast.makeText(getApplicationContext(), "暂无账单明细", Toast.LENGTH_SHORT).show();
					}

					// Pull-up stays on only while more pages exist: with a page count of 3, page 2
					// keeps it on and page 3 turns it off.
					if (pagedata.getPageCount() > pages) {
						mPullListView.setLoadpullUp(true);
					} else {
						mPullListView.setLoadpullUp(false);
					}
					
					mba.notifyDataSetChanged();
				
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("from", "0");
		// from stays 0 and to grows with pages, so page 3 asks for 0 to 60 and the whole list is
		// fetched again rather than only the new rows.
		parms.put("to", pages * 20 + "");
		parms.put("userid", MainGuideActivity.mga.maplogin.get("memberid"));
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "trade/get",mHandler, this);
	}
	
	/**
	 * listviw的数据填充类
	 * */
	public class MyBaseAdapter extends BaseAdapter {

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
			// Reads the map for this position straight from the latest reply, so rows follow that
			// reply's order.
			Map<String, String> mapdata = pagedata.data.get(position);
			ViewHolder vh;
			
			// Rows are inflated once and their TextViews cached in a ViewHolder stored as the
			// row's tag; recycled rows reuse the holder and skip findViewById.
			if (convertView == null) {
				vh = new ViewHolder();				
				convertView = LayoutInflater.from(MyAccountBalanceActivity.this).inflate(R.layout.item_balance,null);
			
				vh.txt_balace1 = (TextView) convertView.findViewById(R.id.txt_balace1);
				vh.txt_balace2 = (TextView) convertView.findViewById(R.id.txt_balace2);
				vh.txt_balace3 = (TextView) convertView.findViewById(R.id.txt_balace3);
				vh.txt_balace4 = (TextView) convertView.findViewById(R.id.txt_balace4);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// type arrives as a string and is parsed to pick the label. Codes 0, 3 and 4 show the
			// amount with a minus sign in #F4C165, and codes 1, 2 and 5 with a plus sign in
			// #96C959.
			switch (Integer.parseInt(mapdata.get("type"))) {
			case 0:
				vh.txt_balace1.setText("消费");
				vh.txt_balace4.setTextColor(Color.parseColor("#F4C165"));
				vh.txt_balace4.setText("-" + mapdata.get("trademoney"));
				break;
			case 1:
				vh.txt_balace1.setText("充值");
				vh.txt_balace4.setTextColor(Color.parseColor("#96C959"));
				vh.txt_balace4.setText("+" + mapdata.get("trademoney"));
				break;
				
			case 2:
				vh.txt_balace1.setText("退款");
				vh.txt_balace4.setTextColor(Color.parseColor("#96C959"));
				vh.txt_balace4.setText("+" + mapdata.get("trademoney"));
				break;
				
			case 3:
				vh.txt_balace1.setText("提现");
				vh.txt_balace4.setTextColor(Color.parseColor("#F4C165"));
				vh.txt_balace4.setText("-" + mapdata.get("trademoney"));
				break;
			case 4:
				vh.txt_balace1.setText("商家收款");
				vh.txt_balace4.setTextColor(Color.parseColor("#F4C165"));
				vh.txt_balace4.setText("-" + mapdata.get("trademoney"));
				break;
			case 5:
				vh.txt_balace1.setText("取消提现");
				vh.txt_balace4.setTextColor(Color.parseColor("#96C959"));
				vh.txt_balace4.setText("+" + mapdata.get("trademoney"));
				break;
			}

			vh.txt_balace3.setText("余额：" + mapdata.get("a_money"));
			// Keeps only the text before the first space, so a date-and-time value shows just its
			// date part.
			vh.txt_balace2.setText(mapdata.get("creatdate").split(" ")[0]);

			return convertView;
		}

		public class ViewHolder {
			ImageView imgBrand;

			TextView txt_balace1; // 交易类型
			TextView txt_balace2;// 交易日期
			TextView txt_balace3;// 余额
			TextView txt_balace4;// 交易金额
			LinearLayout 	lin_activitytity;

		}
	}
	
	/*
	 * 手势实现侧滑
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
			// Same back-swipe test as the account screen: more than 50 px right, under 50 px
			// vertical drift, and the up event is consumed.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				overridePendingTransition(R.anim.push_in_right,
						R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		// Closes the dialog if the screen ends while it is still showing.
		if (MyLoadDialog != null && MyLoadDialog.isShowing()) {
			MyLoadDialog.dismiss();
		}
		super.onDestroy();
	}
	
	
}
