/*
 * Searches the logged-in member's orders by title and lets the user act on each result from the
 * list. A search starts from the typed text, a keyword chip, a pull-to-refresh or a load-more, and
 * each one goes through getSearchDate. Its handler replaces pagedata and notifies MyBaseAdapter,
 * which draws each order with its goods rows and state-dependent buttons. Delete, cancel and
 * confirm-receipt go through getOrderClose, with confirm-receipt first passing the pay-password
 * check in getZhiPwd, and each success runs the search again. A search that finds orders saves its
 * keyword at the front of a fixed-length list kept in MainGuideActivity.mga.mapobject, and the
 * chip grid is built from that list.
 */
package com.dralabex.homefragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.entity.ListOrder;
import com.entity.ShoppingBag;
import com.dralabex.ifragme.CustomerServiceActivity1;
import com.dralabex.ifragme.CustomerServiceActivity2;
import com.dralabex.ifragme.LogisticsViewActivity;
import com.dralabex.ifragme.OrderDetailsActivity;
import com.dralabex.ifragme.OrderPayActivity;
import com.dralabex.ifragme.PayPasswordSetActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.braberia.MyProgressDialog;
import com.braberia.WpPayPassword;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullToRefreshLayout.OnRefreshListener;
import com.beldeto.PullableListView;
import com.squareup.picasso.Picasso;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.tool.ImageLoader;
import com.tool.MD5;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderSearchActivity extends Activity {
	private PullToRefreshLayout mPullListView; // 上下拖动控件
	private PullableListView lisview;
	private EditText selectedit;// 搜索输入的字符
	/**
	 * Default keywords for the chip grid. getGridLayInit replaces them with the stored list when
	 * one exists, and getSetQueryRecord keeps the list at the same length by pushing onto the
	 * front and dropping the last entry.
	 */
	private List<String> listitle = new ArrayList<String>();
	/**
	 * Current page count. Each request asks for rows 0 to pages*20, so every load fetches the
	 * whole list again rather than just the next slice; for example, pages=3 sends to=60.
	 */
	private int pages = 1;
	
	/**
	 * The adapter reads pagedata.data directly, so a response swaps in a whole new object and then
	 * calls notifyDataSetChanged.
	 */
	private ListCommodity<ListOrder> pagedata = new ListCommodity<ListOrder>();
	private MyBaseAdapter mba = null;
	/**
	 * One field holds both progress and confirmation dialogs, and handlers dismiss whichever
	 * dialog was assigned last. After a successful order action, the progress dialog from
	 * getOrderClose is closed by the search handler, not by the action's own handler.
	 */
	private Dialog MyLoadDialog;
	private ImageLoader imgload = new ImageLoader();
	private BitmapUtils bitmapUtils = null;
	private WpPayPassword wpp;
	private Boolean refbol=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homesearch);
		MainGuideActivity.mga.lisactivity.add(this);
		ImageView txt_delete = (ImageView)findViewById(R.id.txt_delete);
		selectedit=(EditText)findViewById(R.id.edi_search);
		selectedit.setHint("搜索订单标题");
		wpp=new WpPayPassword(this);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		txt_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedit.setText("");
			}
		});
		ImageView img_cancel=(ImageView)findViewById(R.id.img_cancel);
		img_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView txt_search=(TextView)findViewById(R.id.txt_search);
		txt_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting pages to 1 makes the response handler call refreshFinish rather than
				// loadmoreFinish, and it makes the list hold only the first 20 rows again.
				MyLoadDialog=MyProgressDialog.MyLoadShowDialog(OrderSearchActivity.this, null);
				pages=1;
				getSearchDate();
			}
		});
		// The defaults are added before getGridLayInit runs, so they show whenever no stored
		// keyword list exists yet.
		listitle.add("被子");
		listitle.add("家纺");
		listitle.add("男票");
		listitle.add("四件套");
		listitle.add("双立人");
		listitle.add("女装");
		listitle.add("抱枕");
		listitle.add("鞋坊裙");
		getGridLayInit();
		getInit();
	}
	private void getInit(){
		mPullListView = (PullToRefreshLayout)findViewById(R.id.list_pullref);
		mPullListView.setVisibility(View.VISIBLE);
		lisview=(PullableListView)findViewById(R.id.pullablelistview);
		lisview.setDivider(getResources().getDrawable(R.color.grayness));
		lisview.setDividerHeight(30);
		lisview.setVerticalScrollBarEnabled(false);
		mba=new MyBaseAdapter();
		lisview.setAdapter(mba);
		lisview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent(OrderSearchActivity.this,OrderDetailsActivity.class);
				// The list position indexes straight into pagedata.data, because the adapter adds
				// no header rows.
				intent.putExtra("orderid", pagedata.data.get(position).orderid+"");
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});
		// bitmapUtils is created in onCreate before getInit runs, so this listener always gets a
		// configured instance.
		lisview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
		mPullListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh restarts at page 1, and a load-more grows the requested range by 20.
				// The handler later reads pages to decide which finish call to make on the pull
				// layout.
				pages=1;
				getSearchDate();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pages++;
				getSearchDate();
			}
		});
	}
	/**
	 * 宫格布局
	 */
	private void getGridLayInit() {
		// The stored map is loaded on demand. A saved "订单搜索" list replaces the defaults
		// completely, including its order.
		if(MainGuideActivity.mga.mapobject==null)MainGuideActivity.mga.getMapObject();
		if(MainGuideActivity.mga.mapobject.get("订单搜索")!=null){
			listitle=(List<String>) MainGuideActivity.mga.mapobject.get("订单搜索");
		}
		GridLayout lin_add = (GridLayout) findViewById(R.id.grid_lay);
		lin_add.removeAllViews();
		for (int i = 0; i < listitle.size(); i++) {
			// Only the first eight keywords become chips, whatever the length of the list.
			if(i==8)break;
			final String str=listitle.get(i);
			TextView txt = new TextView( OrderSearchActivity.this);
			txt.setText(str);
			txt.setPadding(10, 5, 10, 5);
			txt.setTextSize(15);
			txt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chip text is written into the edit box first, because getSearchDate
					// reads the title from selectedit. A chip keyword is already in listitle, so a
					// successful search does not add it again.
					MyLoadDialog=MyProgressDialog.MyLoadShowDialog(OrderSearchActivity.this, "正在玩命搜索...");
					selectedit.setText(str);
					pages=1;
					getSearchDate();
				}
			});
			// The four background shapes are assigned by index in the pairs (0,5), (1,7), (2,4)
			// and (3,6), so each shape is used exactly twice across eight chips.
			if(i==0||i==5){
				txt.setBackgroundResource(R.drawable.lable1_shapes);
			}
			if(i==1||i==7){
				txt.setBackgroundResource(R.drawable.lable2_shapes);
			}
			if(i==2||i==4){
				txt.setBackgroundResource(R.drawable.lable3_shapes);
			}
			if(i==3||i==6){
				txt.setBackgroundResource(R.drawable.lable4_shapes);
			}
			LayoutParams lp = new GridLayout.LayoutParams();
			lp.setMargins(10, 5, 5, 10);
			txt.setLayoutParams(lp);
			lin_add.addView(txt);
		}
	}
	
	/**
	 * 保存查询记录
	 */
	private void getSetQueryRecord() {
		// Blank titles and titles already in the list are skipped. Otherwise the title goes to
		// index 0 and the last entry is dropped; for example, eight keywords stay eight, with the
		// oldest lost. The whole mapobject is then written to mga.path. The chips are rebuilt from
		// this list only in onRestart.
		String title = selectedit.getText().toString().trim();
		if (listitle.contains(title)||title.length()==0)return;
		listitle.add(0, title);
		listitle.remove(listitle.size() - 1);
		if(MainGuideActivity.mga.mapobject==null)MainGuideActivity.mga.getMapObject();
		MainGuideActivity.mga.mapobject.put("订单搜索", listitle);
		FactoryTools.getWriteObject(MainGuideActivity.mga.mapobject,MainGuideActivity.mga.path);
	}
	private void setListBady(LinearLayout lin_order_lis,final ListOrder lo,MyBaseAdapter mb){
		// Goods rows are inflated fresh on every getView call, so a recycled order row never keeps
		// rows from another order.
		lin_order_lis.removeAllViews();
		for (final ShoppingBag sb : lo.goods) {
			View itemview=LayoutInflater.from(this).inflate(R.layout.item_myorderform_list, null);
			ImageView img_badys=(ImageView)itemview.findViewById(R.id.img_badys);
			Picasso.with(this).load(sb.simg).placeholder(R.drawable.default_1).error(R.drawable.default_1)
			.into(img_badys);
			((TextView)itemview.findViewById(R.id.txt_badytitle)).setText(sb.title);
			// Property names in sb.prop are paired by index with the parts of portattr split on
			// "_". For example, prop [color, size] with portattr "red_L" gives "color:red；size:L",
			// because substring(1) strips the leading full-width semicolon.
			String strcs="";
			if(sb.prop!=null&&sb.prop.size()!=0){
				String [] strsp=sb.portattr.split("\\_");
				for (int i = 0; i < sb.prop.size(); i++) {
					strcs+="；"+sb.prop.get(i)+":"+strsp[i];
				}
				strcs=strcs.substring(1);
			}
			((TextView)itemview.findViewById(R.id.txt_badycolorsize)).setText(strcs);
			((TextView)itemview.findViewById(R.id.txt_badyprice)).setText("\u00a5"+sb.price);
			((TextView)itemview.findViewById(R.id.txt_badycount)).setText("×"+sb.count);
			final TextView txt_cstate=(TextView)itemview.findViewById(R.id.txt_cstate);
			txt_cstate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// cstate is turned into an empty string here so that the equals and length calls below
			// and in the click listener work on a non-null value.
			if(sb.cstate==null)sb.cstate="";
			// The after-sale link is hidden only when the item has no after-sale state and the
			// order is neither state 2 nor state 3. For state 2 or 3 with an empty cstate, the
			// link stays visible with the layout's own text and opens a new request.
			if((sb.cstate==null||sb.cstate.length()==0)&&(lo.state!=2&&lo.state!=3)){
				txt_cstate.setVisibility(View.GONE);
			}else{
				// After-sale codes 4, 6 and 7 show as closed and 5 as finished. Any other
				// non-empty code shows as in progress.
				if(sb.cstate.equals("4")||sb.cstate.equals("6")||sb.cstate.equals("7")){
					txt_cstate.setText("退款关闭");
					txt_cstate.setVisibility(View.VISIBLE);
				}else if(sb.cstate.equals("5")){
					txt_cstate.setText("退款完成");
					txt_cstate.setVisibility(View.VISIBLE);
				}else if(sb.cstate.length()!=0){
					txt_cstate.setText("退款中");
					txt_cstate.setVisibility(View.VISIBLE);
				}
				txt_cstate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A non-empty cstate opens the existing after-sale screen and passes
						// cstate along; otherwise the new-request screen opens. In both branches
						// price is the unit price times count, formatted to two decimals; for
						// example, "12.5" with count 3 gives "37.50".
						if(sb.cstate.length()!=0){
							Intent intent=new Intent(getApplicationContext(),CustomerServiceActivity2.class);
							Map<String, String> maporderbady=new HashMap<String, String>();
							maporderbady.put("ordergoodid",sb.ordergoodid);
							maporderbady.put("state",lo.state+"");
							maporderbady.put("cstate",sb.cstate);
							maporderbady.put("ordernumber",lo.ordernumber);
							DecimalFormat fnum = new DecimalFormat("##0.00");
							maporderbady.put("price",fnum.format(Float.parseFloat(sb.price)*sb.count));
							intent.putExtra("maporderbady", (Serializable)maporderbady);
							startActivity(intent);
							overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
						}else{
							Intent intent=new Intent(OrderSearchActivity.this,CustomerServiceActivity1.class);
							Map<String, String> mapbady=new HashMap<String, String>();
							mapbady.put("ordergoodid",sb.ordergoodid);
							mapbady.put("state",lo.state+"");
							mapbady.put("ordernumber",lo.ordernumber);
							DecimalFormat fnum = new DecimalFormat("##0.00");
							mapbady.put("price",fnum.format(Float.parseFloat(sb.price)*sb.count));
							intent.putExtra("maporderbady", (Serializable)mapbady);
							startActivity(intent);
							overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
						}
					}
				});
			}
			lin_order_lis.addView(itemview);
		}
	}
	private void getSearchDate(){
		// maplogin is reloaded from storage if it is missing. It is checked again below, so a user
		// who is still not logged in gets a toast and no request is sent.
		if(MainGuideActivity.mga.maplogin==null)MainGuideActivity.mga.getMapObject();
		final Gson gson=new Gson();
		// A new handler is created for each call. It expects msg.obj to be either a JSON string or
		// the literal "exception".
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if(MyLoadDialog!=null)MyLoadDialog.dismiss();
					// The pull layout's finish call is chosen from the value of pages at response
					// time, which matches the kind of request just sent.
					if(pages==1){
						mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
					}else{
						mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
					String json = (String)msg.obj;
					if(json.equals("exception")){
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					pagedata=gson.fromJson(json, new TypeToken<ListCommodity<ListOrder>>() {}.getType());
					// The gray background is shown only behind results; an empty result makes it
					// transparent and shows a not-found toast.
					mPullListView.setBackgroundColor(getResources().getColor(R.color.grayness));
					if(pagedata.data.size()==0){
						mPullListView.setBackgroundColor(Color.TRANSPARENT);
						Toast.makeText(getApplicationContext(), "未找到符合条件的订单", Toast.LENGTH_SHORT).show();
					}else{
						// The keyword is saved only when the search found at least one order.
						getSetQueryRecord();
					}
					// Pull-up loading stays enabled while the server reports more pages than have
					// been requested. For example, pageCount 3 with pages 1 enables it, and pages
					// 3 disables it.
					if(pagedata.getPageCount()>pages){
						mPullListView.setLoadpullUp(true);
					}else{
						mPullListView.setLoadpullUp(false);
					}
					mba.notifyDataSetChanged();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		if(MainGuideActivity.mga.maplogin==null){
			if(MyLoadDialog!=null)MyLoadDialog.dismiss();
			Toast.makeText(getApplicationContext(), "您还没有登录哟！", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> parms=new HashMap<String,String>();
		parms.put("from","0");
		// The range always starts at 0 and grows with pages, so each response replaces the list
		// instead of adding to it.
		parms.put("to", pages*20+"");
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		parms.put("title", selectedit.getText().toString().trim());
		HttpUtils.sendGetMessage(parms, HttpUtils.path+"order/get", mHandler, this);
	}
	/**
	 * 订单操作（0 订单取消，1 订单确认，2 订单删除）
	 */
	private void getOrderClose(final int orderid,final int operation) {
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, "正在处理订单，请稍等....");
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					String returnjson=msg.obj.toString();
					if (returnjson.equals("exception")) {
						MyLoadDialog.dismiss();
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					ListOrder lo=null;
					Gson gson=new Gson();
					// Cancel and confirm replies are parsed as a ListOrder and checked through its
					// error field. A delete reply is read as a flat string map and checked through
					// its "error" key.
					switch (operation) {
					case 0:
						lo = gson.fromJson(returnjson, ListOrder.class);
						if (!lo.error.equals("")) {
							MyLoadDialog.dismiss();
							Toast.makeText(getApplicationContext(),lo.error, Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(getApplicationContext(), "订单已取消",Toast.LENGTH_SHORT).show();
						break;
					case 1:
						lo = gson.fromJson(returnjson, ListOrder.class);
						if (!lo.error.equals("")) {
							MyLoadDialog.dismiss();
							Toast.makeText(getApplicationContext(),lo.error, Toast.LENGTH_SHORT).show();
							return;
						}
						// After a confirmed receipt, the order's detail screen opens as well as
						// the list being refreshed.
						Intent intent=new Intent(OrderSearchActivity.this,OrderDetailsActivity.class);
						intent.putExtra("orderid", orderid+"");
						startActivity(intent);
						overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
						Toast.makeText(getApplicationContext(), "订单已确定",Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Map<String, String> mapjson=gson.fromJson(returnjson, new TypeToken<Map<String, String>>() {
						}.getType());
						if (!mapjson.get("error").equals("")) {
							MyLoadDialog.dismiss();
							Toast.makeText(getApplicationContext(),mapjson.get("error"), Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(getApplicationContext(), "订单已删除",Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
					getSearchDate();
				} catch (Exception e) {
					MyLoadDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String,String> parms=new HashMap<String,String>();
		parms.put("orderid", orderid+"");
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		switch (operation) {
		case 0:
			HttpUtils.sendPostMessage(parms,HttpUtils.path+"order/close", handler, this);
			break;
		case 1:
			HttpUtils.sendPostMessage(parms,HttpUtils.path+"order/confirm", handler, this);
			break;
		case 2:
			HttpUtils.sendPostMessage(parms,HttpUtils.path+"order/delete", handler, this);
			break;
		default:
			break;
		}
	}
	/**
	 * 用户支付密码验证，通过后确认收货
	 */
	private void getZhiPwd(String pwd,final ListOrder lo) {
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(this, "正在验证密码...");
		final Gson gson=new Gson();
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					MyLoadDialog.dismiss();
					wpp.ClosePayPwd();
					String returnjson = msg.obj.toString();
					if (returnjson.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					Map<String, String> mapdata = gson.fromJson(returnjson, new TypeToken<Map<String, String>>() {}.getType());
					if (mapdata.get("error").length()!=0) {
						Toast.makeText(getApplicationContext(),mapdata.get("error"), Toast.LENGTH_SHORT).show();
						return;
					}
					if(mapdata.get("status").equals("false")){
						MyLoadDialog.dismiss();
						Toast.makeText(getApplicationContext(), "支付密码错误", Toast.LENGTH_SHORT).show();
						return;
					}
					getOrderClose(lo.orderid,1);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("paypassword", MD5.md5crypt(pwd));
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		HttpUtils.sendPostMessage(parms,
				HttpUtils.path+"member/paypassword/check", handler, this);
	}
	@Override
	protected void onRestart() {
		// The search and the chips are rebuilt on return from another screen, because order states
		// and the stored keyword list may have changed there.
		getSearchDate();
		getGridLayInit();
		super.onRestart();
	}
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Only the header views are cached in the ViewHolder; the goods rows are rebuilt
			// through setListBady each time.
			ViewHolder vh =null;
			final ListOrder lo=pagedata.data.get(position);
			if(convertView==null){
				vh=new ViewHolder();
				convertView =LayoutInflater.from(OrderSearchActivity.this).inflate(R.layout.item_myorderform, null);
				vh.txt_ortime = (TextView) convertView.findViewById(R.id.txt_ortime);
				vh.lin_order_lis = (LinearLayout) convertView.findViewById(R.id.lin_order_lis);
				vh.txt_orstate = (TextView) convertView.findViewById(R.id.txt_orstate);
				vh.txt_orprice = (TextView) convertView.findViewById(R.id.txt_orprice);
				vh.txt_orqu = (TextView) convertView.findViewById(R.id.txt_orqu);
				vh.txt_orcha = (TextView) convertView.findViewById(R.id.txt_orcha);
				vh.txt_orque = (TextView) convertView.findViewById(R.id.txt_orque);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder)convertView.getTag();
			}
			vh.txt_ortime.setText("订单时间："+ lo.builddt);
			setListBady(vh.lin_order_lis, lo, MyBaseAdapter.this);
			// Order states map to buttons as follows: 0 closed and 4 completed show delete; 1
			// shows pay; 2 shows no buttons; 3 shows confirm-receipt and logistics.
			switch (lo.state) {
			case 0:
				vh.txt_orstate.setText("交易关闭");
				vh.txt_orqu.setText("删除订单");
				vh.txt_orqu.setVisibility(View.VISIBLE);
				vh.txt_orque.setVisibility(View.GONE);
				vh.txt_orcha.setVisibility(View.GONE);
				break;
			case 1:
				vh.txt_orque.setText("去支付");
				vh.txt_orqu.setVisibility(View.GONE);
				vh.txt_orque.setVisibility(View.VISIBLE);
				vh.txt_orcha.setVisibility(View.GONE);
				vh.txt_orstate.setText("等待付款");
				break;
			case 2:
				vh.txt_orqu.setVisibility(View.GONE);
				vh.txt_orque.setVisibility(View.GONE);
				vh.txt_orcha.setVisibility(View.GONE);
				vh.txt_orstate.setText("等待发货");
				break;
			case 3:
				vh.txt_orqu.setVisibility(View.GONE);
				vh.txt_orque.setText("确认收货");
				vh.txt_orque.setVisibility(View.VISIBLE);
				vh.txt_orcha.setVisibility(View.VISIBLE);
				vh.txt_orstate.setText("已发货");
				break;
			case 4:
				vh.txt_orstate.setText("交易完成");
				vh.txt_orqu.setText("删除订单");
				vh.txt_orqu.setVisibility(View.VISIBLE);
				vh.txt_orque.setVisibility(View.GONE);
				vh.txt_orcha.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			vh.txt_orqu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This button chooses its action from its own label. "取消订单" asks to cancel
					// (operation 0) and any other label asks to delete (operation 2). Both ask for
					// confirmation before calling getOrderClose.
					if(((TextView)v).getText().toString().equals("取消订单")){
						MyLoadDialog=MyProgressDialog.MyUpdateShowDialog(OrderSearchActivity.this, "您确定要取消该条订单吗？", new OnClickListener() {
							@Override
							public void onClick(View v) {
								MyLoadDialog.cancel();
								getOrderClose(lo.orderid,0);
							}
						},true);
						MyLoadDialog.show();
					}else{
						MyLoadDialog=MyProgressDialog.MyUpdateShowDialog(OrderSearchActivity.this, "您确定要删除该条订单吗？", new OnClickListener() {
							@Override
							public void onClick(View v) {
								MyLoadDialog.cancel();
								getOrderClose(lo.orderid,2);
							}
						},true);
						MyLoadDialog.show();
					}
				}
			});
			vh.txt_orque.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label set by the state switch decides the action: "去支付" opens payment
					// with the order's id, total, number and state, and any other label starts
					// confirm-receipt.
					if(((TextView)v).getText().toString().equals("去支付")){
						Intent intent=new Intent(OrderSearchActivity.this,OrderPayActivity.class);
						Map<String, String> maporder=new HashMap<String, String>();
						maporder.put("orderid", lo.orderid+"");
						maporder.put("strprice",lo.total);
						maporder.put("ordernumber",lo.ordernumber);
						maporder.put("state",lo.state+"");
						intent.putExtra("maporder", (Serializable)maporder);
						startActivity(intent);
						overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
					}else{
						MyLoadDialog=MyProgressDialog.MyUpdateShowDialog(OrderSearchActivity.this, "您确定已收到货了吗？", new OnClickListener() {
							@Override
							public void onClick(View v) {
								MyLoadDialog.cancel();
								// A member without a pay password is sent to set one first.
								// Otherwise the password pad opens, and its callback reads the
								// entered password from the clicked view's tag.
								if ( MainGuideActivity.mga.maplogin.get("issetpaypassword").equals("false")) {
									Intent intent=new Intent(OrderSearchActivity.this,PayPasswordSetActivity.class);
									intent.putExtra("strtype",new String[]{"设置支付密码", "", ""});
									startActivity(intent);
									overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
									Toast.makeText(getApplicationContext(), "请先设置支付密码", Toast.LENGTH_SHORT).show();
								} else {
									wpp.ShowPayPwd(getWindow().getDecorView(),new OnClickListener() {
												@Override
												public void onClick(View v) {
													String pwd=(String)v.getTag();
													getZhiPwd(pwd,lo);
												}
											}, "输入支付密码");
								}
							}
						},false);
						MyLoadDialog.show();
					}
				}
			});
			vh.txt_orcha.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(OrderSearchActivity.this,LogisticsViewActivity.class);
					intent.putExtra("lpder", lo);
					startActivity(intent);
					overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				}
			});
			// Only the count prefix is drawn at 13dp. The gray span always covers the first 9
			// characters, which is the whole prefix for 1 to 9 goods; for 12 goods the prefix is
			// 10 characters, so its final colon stays the default color.
			String strcount="共"+lo.goods.size()+"件商品 实付：";
			SpannableString msp = new SpannableString( strcount+"\u00a5"+lo.total);  
			   msp.setSpan(new AbsoluteSizeSpan(13, true), 0,strcount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);   
			   msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grays)), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
			vh.txt_orprice.setText(msp);
			return convertView;
		}
		class ViewHolder{
			TextView txt_ortime;
			LinearLayout lin_order_lis;
			TextView txt_orstate,txt_orprice,txt_orqu,txt_orcha,txt_orque;
		}
	}
}
