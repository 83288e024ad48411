/*
 * Shows the logged-in member's withdrawal records as a pull-to-refresh list that loads 20 rows per
 * page. onCreate wires up the list, the adapter and the refresh listeners, then fetches the first
 * page. A refresh resets the page counter to 1, and load-more advances it before each fetch. Each
 * fetch sends a GET whose response reaches a main-thread Handler, which merges the rows into
 * pagedata and tells the adapter to redraw. A rightward swipe anywhere on the screen closes the
 * page, like the back arrow does.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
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
 * 提现记录
 */
public class MyAccountListWithdrawalsActivity extends Activity {
	private PullToRefreshLayout mPullListView;
	private PullableListView listView;
	private Dialog MyLoadDialog ;
	private int pid;
	/**
	 * One-based number of the page most recently requested; both the request offset and the
	 * handler's choice between refresh and load-more completion read it.
	 */
	private int pages=1;
	/**
	 * Rows gathered across all loaded pages; the adapter reads its data list, so it is only
	 * changed on the main thread and followed by notifyDataSetChanged.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String,String>>();
	private MyBaseAdapter mba;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccountbalance);
		((TextView)findViewById(R.id.txt_titiles)).setText("提现记录");
		((ImageView) findViewById(R.id.image_returns)).setOnClickListener(new View.OnClickListener() {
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
		/**
		 * 列表项点击不做处理
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});
		mPullListView
		.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Page 1 makes the handler clear the old rows before it adds the response.
				pages = 1;
				getLoadDate();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Incremented before the fetch so that the offset points at the next block of 20.
				pages++;
				getLoadDate();
			}
		});
		// The dialog is created once here and dismissed by the response handler; later fetches do
		// not create it again.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(MyAccountListWithdrawalsActivity.this, null);
		getLoadDate();
	}
	/**
	 * 获取提现记录
	 */
	private void getLoadDate() {
		final Gson gson = new Gson();
		// A new Handler is made for each request on the main thread, so handleMessage runs there
		// and can touch the views.
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					MyLoadDialog.dismiss();
					// Completes whichever gesture started the fetch; pages==1 means a refresh or
					// the initial load.
					if(pages==1){
						mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
					}else {
						mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
					String json = (String) msg.obj;
					// The transport reports a failure with the string "exception" instead of JSON.
					if(json.equals("exception")){
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					ListCommodity<Map<String, String>> pagedatas = gson.fromJson(json, new TypeToken<ListCommodity<Map<String, String>>>() {}.getType());
					// 刷新时先清空旧数据
					if(pages==1){
						pagedata.data.clear();
					}
					// The empty notice appears only when no rows were held before and this page
					// adds none, so an empty later page stays silent.
					if(pagedata.data.size()==0 && pagedatas.data.size()==0){
						Toast.makeText(getApplicationContext(), "暂无提现记录", Toast.LENGTH_SHORT).show();
					}
					pagedata.data.addAll(pagedatas.data);
					pagedata.count=pagedatas.count;
					// Pull-up loading stays on only while the reported page count is higher than
					// the current page; with pages at 2 and a count of 3 it stays on, and at 3 it
					// turns off.
					if(pagedata.getPageCount()>pages){
						mPullListView.setLoadpullUp(true);
					}else {
						mPullListView.setLoadpullUp(false);
					}
					mba.notifyDataSetChanged();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			};
		};
		Map<String, String> parms = new HashMap<String, String>();
		// Offset of the first row to fetch: page 3 gives from "40", while to is always "20".
		parms.put("from", (pages-1)*20+"");
		parms.put("to","20");
		parms.put("userid", MainGuideActivity.mga.maplogin.get("memberid"));
		HttpUtils.sendGetMessage(parms, HttpUtils.path+"withdraw/get", mHandler, MyAccountListWithdrawalsActivity.this);
	}
	/**
	 * listview适配器
	 */
	public class MyBaseAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return pagedata.data.size()	;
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
			ViewHolder holder;
			Map<String, String> mapdata = pagedata.data.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyAccountListWithdrawalsActivity.this).inflate(R.layout.item_balance, null);
				holder.txt_balace1=(TextView) convertView.findViewById(R.id.txt_balace1);
				holder.txt_balace2=(TextView) convertView.findViewById(R.id.txt_balace2);
				holder.txt_balace3=(TextView) convertView.findViewById(R.id.txt_balace3);
				holder.txt_balace4=(TextView) convertView.findViewById(R.id.txt_balace4);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// States 0, 1 and 2 map to under review, paid out and refused; any other value sets no
			// text here.
			switch (Integer.parseInt(mapdata.get("state"))) {
			case 0:
				holder.txt_balace3.setText("审核中");
				break;
			case 1:
				holder.txt_balace3.setText("已打款到账");
				break;
			case 2:
				holder.txt_balace3.setText("商家拒绝提现，如有疑问请联系客服");
				break;
			default:
				break;
			}
			// Keeps only the part of creatdate before its first space.
			holder.txt_balace2.setText(mapdata.get("creatdate").split(" ")[0]);
			holder.txt_balace1.setText("提现");
			holder.txt_balace4.setTextColor(Color.parseColor("#F4C165"));
			holder.txt_balace4.setText(mapdata.get("trademoney"));
			return convertView;
		}
		public class ViewHolder {
			TextView txt_balace1,txt_balace2,txt_balace3,txt_balace4;
			ImageView  imgBrand;
			LinearLayout lin_activitytity;
		}
	}
	float x1,y1,x2,y2;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Records where the finger went down, to compare with where it is released.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = ev.getX();
			y1 = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			x2 = ev.getX();
			y2 = ev.getY();
			// Closes the page for a rightward drag of more than 50 pixels whose vertical drift
			// stays under 50; down at (100,300) and up at (180,320) gives dx 80 and dy 20, so the
			// page closes and the event is consumed.
			if (x2 - x1 > 50 && (y1 - y2 < 50) && (y2 - y1 < 50)) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
