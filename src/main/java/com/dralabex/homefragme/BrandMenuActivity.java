/*
 * Shows a paged two-column grid of goods fetched from the server, filtered by a key chosen from
 * the "mapbrand" intent extra, with a three-tab sort bar above it. onCreate wires the sort tabs,
 * pull-to-refresh and item taps, then calls getLoadDate. getLoadDate builds query parameters from
 * selectindex, orderby, pages and the filter fields, and passes a Handler to
 * HttpUtils.sendGetMessage; that Handler replaces or extends pagedata and refreshes the goods
 * adapter. refbol is cleared when a load starts and set back to true only when a reply arrives, so
 * sort taps are ignored in between. When the extra is a map with a "name", a follow icon is shown;
 * its state is kept as a Boolean view tag and synced by getPanBrandCollection and
 * getAddBrandCollection.
 */
package com.dralabex.homefragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.braberia.MyProgressDialog;
import com.braberia.MyViewPager;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullToRefreshLayout.OnRefreshListener;
import com.beldeto.PullableGridView;
import com.squareup.picasso.Picasso;
import com.tool.AsyncHttpUtils;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BrandMenuActivity extends Activity{
	private GridView grid_view;
	private MyAdapter myadapter;
	/**
	 * Sort tab labels; a label's position becomes selectindex, which getLoadDate maps to the
	 * "orderby" parameter.
	 */
	private String[] datalis = new String[] { "人气", "销量", "价格" };
	/**
	 * Selected sort tab, 0 to 2.
	 */
	private int selectindex = 0;
	/**
	 * One-based page number; each page is 20 rows, so page 3 requests from=40.
	 */
	private int pages = 1;
	private PullableGridView gridview;
	public MyViewPager mPager;
	private PullToRefreshLayout mPullGridView;
	/**
	 * One-based index into strtitle taken from an Integer extra; 0 means no Integer was given.
	 */
	private int indexclass=0;
	private Map<String, String> mapbrand;
	/**
	 * Titles read at indexclass-1; getLoadDate splits indexes 1–4, 5–8 and 9–12 across three
	 * parameters.
	 */
	private String[] strtitle = new String[] { "男票", "女盆友", "小朋友", "爸妈",  "美物", "手工",
			"吃货", "萌萌哒", "生日", "情人节", "结婚", "纪念日" };
	/**
	 * Titles read at the parsed strindexclass minus 1.
	 */
	private String[] strclasstitle = new String[] { "生日", "感谢", "示爱", "结婚", "生子",
			"商务", "拜访", "开业", "", "同事", "爱人", "孩子", "朋友", "同学", "长辈", "商务伙伴" };
	/**
	 * Rows from every page loaded so far: a page-1 reply replaces it and later pages append to it.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();
	private Dialog MyLoadDialog;
	private String strindexclass = null;
	/**
	 * 0 for the first two tabs; on the price tab it alternates between 1 and 2 on each tap, and it
	 * drives both the arrow and the sent sort value.
	 */
	private int orderby = 0;
	private ImageView i_seah;
	/**
	 * False while a load is pending.
	 */
	private Boolean refbol = true;
	private MyBaseAdapter mba=null;
	/**
	 * Image height for each goods cell, computed in onCreate.
	 */
	private int heightpx = 0;
	private AsyncHttpUtils hxu = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hxu = new AsyncHttpUtils(this);
		setContentView(R.layout.activity_brandmenu);
		MainGuideActivity.mga.lisactivity.add(this);
		// The extra's runtime type picks the filter mode: Integer, String, or anything else cast
		// to a Map.
		Serializable ob=getIntent().getSerializableExtra("mapbrand");
		((TextView) findViewById(R.id.txt_titiles)).setGravity(Gravity.CENTER);
		((TextView) findViewById(R.id.txt_titiles)).setPadding(0, 0, 0, 0);
		((ImageView) findViewById(R.id.image_returns)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Pending requests are cancelled before the activity closes.
				hxu.cancel();
				finish();
			}
		});
		grid_view = (GridView) findViewById(R.id.grid_view);
		myadapter = new MyAdapter();
		grid_view.setNumColumns(datalis.length);
		grid_view.setAdapter(myadapter);
		grid_view.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid_view.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// A tap counts only when no load is pending and the tab changes, except the price
				// tab, which can be tapped again to flip direction: orderby 0 becomes 1, then 2,
				// then 1; tapping another tab resets it to 0.
				if (refbol && (selectindex != position || position == 2)) {
					if(position == 2){
						if(orderby ==1){
							orderby = 2;
						}else{
							orderby = 1;
						}
					}else{
						orderby=0;
					}
					selectindex = position;
					// Restarting at page 1 makes the reply replace pagedata instead of appending
					// to it.
					pages = 1;
					myadapter.notifyDataSetChanged();
					MyLoadDialog = MyProgressDialog.MyLoadShowDialog(BrandMenuActivity.this,null,hxu);
					getLoadDate();
					gridview.setSelection(0);
				}
			}
		});
		mPullGridView = (PullToRefreshLayout) findViewById(R.id.grid_pullref);
		gridview = (PullableGridView) findViewById(R.id.pullablegridview);
		gridview.setNumColumns(2);
		gridview.setVerticalScrollBarEnabled(false);
		int pid=FactoryTools.dip2px(this, 10);
		gridview.setPadding(pid, pid, pid, pid);
		gridview.setVerticalSpacing(20);
		gridview.setHorizontalSpacing(20);
		mba=new MyBaseAdapter();
		gridview.setAdapter(mba);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(hxu.isConnecting(BrandMenuActivity.this)) {
				    Intent intent = new Intent(BrandMenuActivity.this,BabyDetailsActivity.class);
				    intent.putExtra("mapbrand",(Serializable)pagedata.data.get(position));
					startActivity(intent);
					overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				} else {
					Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mPullGridView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh restarts at page 1; load-more requests the next page, and getLoadDate
				// gives that page back if the load fails.
				pages = 1;
				getLoadDate();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pages += 1;
				getLoadDate();
			}
		});
		Log.e("heightpx", heightpx+"");
		// Half of the second value from FactoryTools.getWindowManager, minus two 10dp paddings and
		// 10px; e.g. 1920 with 10dp = 30px gives 960 - 70 = 890.
		heightpx=FactoryTools.getWindowManager(this)[1]/ 2 - (FactoryTools.dip2px(this, 10) * 2 + 10);
		// The dialog for the first load is dismissed by the load Handler.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this,null,hxu);
		// An Integer is expected in 1..12 and a String to parse as 1..16, matching the title array
		// lengths.
		if(ob instanceof Integer){
			indexclass=(Integer)ob;
			((TextView) findViewById(R.id.txt_titiles)).setText(strtitle[indexclass-1]);
		}else if(ob instanceof String){
			strindexclass=(String) ob;
			((TextView) findViewById(R.id.txt_titiles)).setText(strclasstitle[Integer.parseInt(strindexclass)-1]);
		} else {
			mapbrand=(Map) ob;
			// A map with "name" is a brand and gets the follow icon; a map without it is titled
			// from "title" and filtered by activityid.
			if(mapbrand.get("name") != null){
				((TextView) findViewById(R.id.txt_titiles)).setText(mapbrand.get("name"));
				i_seah=(ImageView) findViewById(R.id.i_seah);
				// The icon starts unfollowed until the check reply arrives.
				i_seah.setTag(false);
				pid = FactoryTools.dip2px(this,13);
				i_seah.setPadding(pid, pid, pid, pid);
				i_seah.setVisibility(View.VISIBLE);
				i_seah.setImageResource(R.drawable.sou_br1);
				i_seah.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a login the tap opens LoginActivity and changes nothing.
						if(MainGuideActivity.mga.maplogin == null) {
							Intent intent = new Intent(BrandMenuActivity.this,LoginActivity.class);
							startActivity(intent);
							Toast.makeText(getApplicationContext(), "请先登录哟" ,Toast.LENGTH_SHORT).show();
						} else {
							// Tag and icon flip before the request, so getAddBrandCollection reads
							// the new state to choose add or delete.
							if ((Boolean) i_seah.getTag()== true) {
								i_seah.setImageResource(R.drawable.sou_br1);
								i_seah.setTag(false);
							} else {
								i_seah.setImageResource(R.drawable.sou_br1_1);
								i_seah.setTag(true);
							}
							getAddBrandCollection();
						}
					}
				});
				if(MainGuideActivity.mga.maplogin != null) {
					getPanBrandCollection();
				}
			} else {
				((TextView) findViewById(R.id.txt_titiles)).setText(mapbrand.get("title"));
			}
		}
		// The first load runs after the filter fields are set, since getLoadDate reads them.
		getLoadDate();
	}
	// 下拉刷新加载分页
	private void getLoadDate() {
		// Blocks sort taps until the Handler runs.
		refbol = false;
		if (!hxu.isConnecting(this)) {
			if(MyLoadDialog != null && MyLoadDialog.isShowing()) {
				MyLoadDialog.dismiss();
			}
			// A failed load-more gives its page back, so the next one asks for the same page.
			if(pages > 1) {
				pages--;
			}
			// It is not known which gesture started the load, so both are finished as failed.
			mPullGridView.refreshFinish(PullToRefreshLayout.FAIL);
			mPullGridView.loadmoreFinish(PullToRefreshLayout.FAIL);
			Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
		} else {
			final Gson gson = new Gson();
			// msg.obj carries the reply text; the string "exception" marks a failed request.
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					refbol = true;
					// The grid becomes visible once the first reply is handled.
					mPullGridView.setVisibility(View.VISIBLE);
		    		try {
						if(MyLoadDialog != null && MyLoadDialog.isShowing()) {
							MyLoadDialog.dismiss();
						}
						String json = (String) msg.obj;
						if(json.equals("exception")) {
							if(pages > 1) {
								pages--;
							}
							Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
							return;
						}
						ListCommodity<Map<String, String>> liscomm = gson.fromJson(json,new TypeToken<ListCommodity<Map<String, String>>>(){}.getType());
						// Page 1 replaces the list; later pages append rows and take the newest
						// total count.
						if(pages == 1) {
							pagedata = liscomm;
						} else {
							pagedata.data.addAll(liscomm.data);
							pagedata.count=liscomm.count;
						}
						if(pagedata.data.size() == 0) {
							Toast.makeText(getApplicationContext(), "暂无宝贝列表", Toast.LENGTH_SHORT).show();
						}
						// Load-more stays enabled only while pagedata.getPageCount() exceeds the
						// page just loaded.
						if(pagedata.getPageCount() > pages) {
							mPullGridView.setLoadpullUp(true);
						} else {
							mPullGridView.setLoadpullUp(false);
						}
						// 数据已更新通知底层控件刷新数据
						mba.notifyDataSetChanged();
						// The finished gesture matches the page: refresh for page 1, load-more
						// otherwise.
						if(pages == 1) {
							mPullGridView.refreshFinish(PullToRefreshLayout.SUCCEED);
						} else {
							mPullGridView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
					} catch (Exception e) {
						// A parse or handling failure rolls the page back like a failed request.
						if(pages > 1) {
							pages--;
						}
						mPullGridView.refreshFinish(PullToRefreshLayout.FAIL);
						mPullGridView.loadmoreFinish(PullToRefreshLayout.FAIL);
						Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
					}
				super.handleMessage(msg);
				}
			};
			Map<String, String> parms = new HashMap<String, String>();
			// "from" is the row offset and "to" the page size; page 2 sends from=20, to=20.
			parms.put("from", ((pages - 1) * 20) + "");
			parms.put("to", "20");
			// Tab 0 sends 4, tab 1 sends 6, and the price tab sends the current orderby, 1 or 2.
			switch (selectindex) {
			case 0:
				parms.put("orderby", "4");
				break;
			case 1:
				parms.put("orderby", "6");
				break;
			case 2:
				parms.put("orderby", orderby + "");
				break;
			}
			if(strindexclass != null){
				// Indexes up to 8 go to "weishasong" unchanged. Indexes 9 and up go to
				// "songgeishui" shifted down by 9, so 10 sends 1 and 16 sends 7. Index 9 sends 0.
				if(Integer.parseInt(strindexclass) <= 8){
					parms.put("weishasong",strindexclass);
				}else{
					parms.put("songgeishui",Integer.parseInt(strindexclass) - 9 +"");
				}
			}else if(mapbrand != null && mapbrand.get("name") ==null){
				parms.put("activityid",mapbrand.get("activityid"));
			}else{
				// indexclass 0 means the extra was a brand map; 1–4 go to "duixiang" as is, 5–8 to
				// "gexing" minus 4 (6 sends 2), and 9–12 to "changhe" minus 8 (12 sends 4).
				if(indexclass == 0){
					parms.put("brandid", mapbrand.get("brandid"));
				}else if(indexclass <= 4){
					parms.put("duixiang",indexclass+"");
				}else if(indexclass <= 8){
					parms.put("gexing",(indexclass-4)+"");
				}else if(indexclass <= 12){
					parms.put("changhe",(indexclass-8)+"");
				}
			}
			HttpUtils.sendGetMessage(parms, HttpUtils.path + "good/get", mHandler,this);
		}
	}
	/**
	 * Sends add or delete for the brand, depending on the tag the click listener has already
	 * flipped, and shows the result as a toast; the listener calls it only when maplogin is set.
	 */
	private void getAddBrandCollection() {
		 final Gson gson = new Gson();
		 Handler mHandler = new Handler() {
 			@Override
 			public void handleMessage(Message msg) {
 				try {
  					Map<String, String> mapjson=gson.fromJson(msg.obj.toString(),new TypeToken<Map<String, String>>(){}.getType());
						// An empty "error" means success, and the toast text follows the current
						// tag.
						if(mapjson.get("error").equals("") ) {
							if ((Boolean) i_seah.getTag()== true) {
								Toast.makeText(getApplicationContext(), "已关注成功" ,Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "已取消关注" ,Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), mapjson.get("error"),Toast.LENGTH_SHORT).show();
						}
 				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
 				}
 				super.handleMessage(msg);
	 		}
		 };
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("brandid", mapbrand.get("brandid"));
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		if ((Boolean) i_seah.getTag() == true) {
			HttpUtils.sendPostMessage(parms, HttpUtils.path + "collection/brand/add", mHandler,this);
		} else {
			HttpUtils.sendPostMessage(parms, HttpUtils.path + "collection/brand/delete", mHandler, this);
		}
	}
	//判断品牌是否已关注
	private void getPanBrandCollection() {
		// Offline, this fails the same way getLoadDate does, including finishing both pull
		// gestures.
		if (!hxu.isConnecting(this)) {
			if(MyLoadDialog != null && MyLoadDialog.isShowing()) {
				MyLoadDialog.dismiss();
			}
			mPullGridView.refreshFinish(PullToRefreshLayout.FAIL);
			mPullGridView.loadmoreFinish(PullToRefreshLayout.FAIL);
			Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
		} else {
			final Gson gson = new Gson();
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
		    		try {
		    			String json=msg.obj.toString();
		    			if(json.equals("exception")) {
							Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
							return;
						}
		    			Map<String, String> mapjson=gson.fromJson(msg.obj.toString(),new TypeToken<Map<String, String>>(){}.getType());
						// The icon and tag are set from "iscollection" in the reply.
						if(mapjson.get("error").equals("") ) {
							if(mapjson.get("iscollection").equals("true") ) {
								i_seah.setTag(true);
								i_seah.setImageResource(R.drawable.sou_br1_1);
							} else {
								i_seah.setTag(false);
								i_seah.setImageResource(R.drawable.sou_br1);
							}
						} else {
							Toast.makeText(getApplicationContext(), mapjson.get("error"),Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				// Errors caught above are dropped, so the icon keeps its current state.
				super.handleMessage(msg);
				}
			};
			// The request is sent only when a login exists.
			if(MainGuideActivity.mga.maplogin != null) {
				Map<String, String> parms = new HashMap<String, String>();
				parms.put("brandid", mapbrand.get("brandid"));
				parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
				HttpUtils.sendGetMessage(parms, HttpUtils.path + "collection/brand/check", mHandler, this);
			}
		}
	}
	// 自定义适配器
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datalis.length;
		}

		@Override
		public Object getItem(int arg0) {
			return datalis[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				String txt=datalis[position];
				ViewHolder vh;
				if (convertView == null) {
					convertView=LayoutInflater.from(BrandMenuActivity.this).inflate(R.layout.item_grdorder, null);
					vh=new ViewHolder();
					vh.view_notebook=convertView.findViewById(R.id.view_notebook);
					vh.txt_notebook=(TextView) convertView.findViewById(R.id.txt_notebook);
					convertView.setTag(vh);
				} else {
					vh=(ViewHolder) convertView.getTag();
				}
				// The price tab shows ↑ for orderby 1 and ↓ for 2; at 0 it shows no arrow.
				if(position == 2 && orderby != 0){
					if(orderby ==1){
						vh.txt_notebook.setText(txt+" ↑");
					}else{
						vh.txt_notebook.setText(txt+" ↓");
					}
				} else {
					vh.txt_notebook.setText(txt);
				}
				// The selected tab has red text and a red underline view; the others are black
				// with a transparent underline.
				if(selectindex == position) {
					vh.txt_notebook.setTextColor(getResources().getColor(R.color.reds));
					vh.view_notebook.setBackgroundColor(getResources().getColor(R.color.reds));
				} else {
					vh.txt_notebook.setTextColor(Color.BLACK);
					vh.view_notebook.setBackgroundColor(Color.TRANSPARENT);
				}
			} catch (Exception e) {
				// Any binding failure shows a toast and still returns the view.
				Toast.makeText(getApplicationContext(), "请下拉重新刷新", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			return convertView;
		}
		class ViewHolder {
			View view_notebook;
			TextView txt_notebook;
		}
	}
	// 自定义适配器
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
			ViewHolder vh;
			// A position past the end is clamped to the last row.
			if (position >= pagedata.data.size())
				position = pagedata.data.size() - 1;
			final Map<String, String> goods = pagedata.data.get(position);
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(BrandMenuActivity.this).inflate( R.layout.item_bady, null);
				vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);
				vh.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
				vh.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				vh.txt_zan = (TextView) convertView.findViewById(R.id.txt_zan);
				vh.txt_xiao = (TextView) convertView.findViewById(R.id.txt_xiao);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// 图片高度
			LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) vh.img_head.getLayoutParams();
			// Every cell's image uses the height computed in onCreate.
			rp.height = heightpx;
			vh.txt_title.setText(goods.get("title"));
			vh.txt_price.setText(goods.get("minprice") + "");
			vh.txt_zan.setText("♡ " + goods.get("collectioncount"));
			vh.txt_xiao.setText("销量 " + goods.get("sales"));
			final String simg = goods.get("simg");
			// The tag was just set to simg, so the check passes whenever simg is not null, and
			// only then is the image loaded.
			vh.img_head.setTag(simg);
			String url = (String) vh.img_head.getTag();
			if (url != null && url.equals(simg)) {
				// Picasso shows default_1 while loading and when the load fails.
				Picasso.with(BrandMenuActivity.this).load(simg).placeholder(R.drawable.default_1).error(R.drawable.default_1).into(vh.img_head);
			}
			return convertView;
		}
		class ViewHolder {
			ImageView img_head;
			TextView txt_title, txt_price, txt_zan, txt_xiao;
		}
	}
	@Override
    public void onResume() {
        super.onResume();      //统计时长
        // The page name matches the onPageEnd call in onPause, so analytics time this screen
        // between the two calls.
        MobclickAgent.onPageStart("商品展示");
        MobclickAgent.onResume(this);
    }
	@Override
    public void onPause() {
    	super.onPause();
        MobclickAgent.onPageEnd("商品展示");
        MobclickAgent.onPause(this);
    }
	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if(MyLoadDialog != null && MyLoadDialog.isShowing()) {
			MyLoadDialog.dismiss();
		}
		super.onDestroy();
	}
}
