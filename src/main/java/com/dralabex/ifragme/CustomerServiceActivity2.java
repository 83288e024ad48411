/*
 * Shows the return-and-refund negotiation log for one order item as a chat-like list fetched from
 * the service/get endpoint, and enables or greys out the edit, shipping and undo buttons according
 * to a state number. onCreate reads the order map passed in the intent, wires the buttons and
 * pull-to-refresh, sets button states from the map's cstate entry, then opens a loading dialog and
 * calls getLoadDate. That handler replaces pagedata, appends one extra row built by csys and
 * refreshes the adapter; the adapter then feeds the server's cstate back into getRefState.
 * getCheEid posts an undo and reloads on success, and every request handler dismisses whichever
 * dialog the shared MyLoadDialog field holds.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.CustomerSystem;
import com.entity.ListCommodity;
import com.dralabex.homefragme.ImageSeeActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.braberia.MyProgressDialog;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullableListView;
import com.tool.FactoryTools;
import com.tool.HttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerServiceActivity2 extends Activity {
	private PullToRefreshLayout mPullListView;
	private PullableListView lisview;
	private TextView txt_bian,txt_kuaidi,txt_che;
 	/**
 	 * Touch positions recorded on ACTION_DOWN and ACTION_UP by dispatchTouchEvent to detect a
 	 * swipe.
 	 */
 	float x1=0;
	float x2=0;
	float y1=0;
	float y2=0;
	/**
	 * Order map from the intent; every request and both follow-up screens read its ordergoodid,
	 * and getRefState adds or overwrites its cstate entry.
	 */
	private Map<String, String> maporderbady =null;
	/**
	 * Replaced wholesale by each load; the adapter reads its data list directly, so
	 * notifyDataSetChanged must follow every replacement.
	 */
	private ListCommodity<Map<String, String>> pagedata=new  ListCommodity<Map<String, String>>();
	private MyBaseAdapter mba=null;
	private Dialog MyLoadDialog;
	/**
	 * Holds the newapply map from the latest non-empty page; the edit button adds ordergoodid to
	 * it and passes it to CustomerServiceActivity1.
	 */
	private Map<String, String> biandata=new HashMap<String, String>();
	/**
	 * Labels are looked up by type minus one, so type "1" gives the first entry and "8" the last;
	 * a type outside 1 to 8 makes getView throw an index exception.
	 */
	private  String[] strtype=new  String[]{ "买家发起申请", "卖家拒绝申请","卖家同意申请","买家已发货","卖家拒绝收货","买家撤销申请","完成退款申请","卖家发货撤销"};
	/**
	 * Only decides whether refreshFinish or loadmoreFinish is called; it is not sent with the
	 * request, so load-more fetches the same log again.
	 */
	private int pages=1;
	private CustomerSystem csys=new CustomerSystem();
	private BitmapUtils bitmapUtils=null;
	/**
	 * Static, so other screens can set it while this one is stopped; onRestart checks and clears
	 * it.
	 */
	public static Boolean  needsReload=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customerservice2);
		// One BitmapUtils serves all thumbnails and is also handed to PauseOnScrollListener.
		bitmapUtils=new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		// Unchecked cast: the caller must put a Serializable Map<String, String> under this key,
		// or later get calls fail.
		maporderbady=(Map<String, String>) getIntent().getSerializableExtra("maporderbady");
		((TextView)findViewById(R.id.txt_titiles)).setText("协商退货退款");
		((ImageView)findViewById(R.id.image_returns)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
			}
		});
		TextView txt_gong=(TextView) findViewById(R.id.txt_gong);
		txt_gong.setVisibility(View.VISIBLE);
		txt_gong.setText("联系客服");
		txt_gong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getLian();
				
			}
		});
		mPullListView = (PullToRefreshLayout) findViewById(R.id.list_pullref);
		lisview = (PullableListView) findViewById(R.id.pullablelistview);
		lisview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lisview.setDivider(new ColorDrawable(Color.TRANSPARENT));
		lisview.setDividerHeight(0);
		lisview.setVerticalScrollBarEnabled(false);
		mba=new MyBaseAdapter();
		lisview.setAdapter(mba);
		lisview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// Pauses image loading while the list is scrolled or flung, so thumbnails do not load
		// during fast scrolling.
		lisview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
		mPullListView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Resetting to 1 makes the handler end the pull-down animation rather than the
				// load-more one.
				pages=1;
				getLoadDate();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pages++;
				getLoadDate();
			}
		});
		txt_bian=(TextView) findViewById(R.id.txt_bian);
		txt_kuaidi=(TextView) findViewById(R.id.txt_kuaidi);
		txt_che=(TextView) findViewById(R.id.txt_che);
		txt_kuaidi.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Passes a fresh map holding only ordergoodid, unlike the edit button, which
				// reuses biandata.
				Intent intent=new Intent(getApplicationContext(),CustomerServiceActivity3.class);
				Map<String, String> mapbady=new HashMap<String, String>();
				mapbady.put("ordergoodid", maporderbady.get("ordergoodid"));
				intent.putExtra("maporderbady",(Serializable)mapbady);
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
			}
		});
		txt_bian.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CustomerServiceActivity2.this,CustomerServiceActivity1.class);
				biandata.put("ordergoodid", maporderbady.get("ordergoodid"));
				intent.putExtra("maporderbady",(Serializable)biandata);
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
			}
		});
		txt_che.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Confirm first; on OK the confirm dialog is swapped for a loading dialog before
				// the request, so the response handler has a dialog to dismiss.
				MyLoadDialog=MyProgressDialog.MyUpdateShowDialog(CustomerServiceActivity2.this, "您确定要撤销该条申请吗？", new OnClickListener(){
					@Override
					public void onClick(View v) {
						MyLoadDialog.cancel();
						MyLoadDialog=MyProgressDialog.MyLoadShowDialog(CustomerServiceActivity2.this, "正在撤销申请，请稍等...");
						getCheEid();
					}}, false);
				MyLoadDialog.show();
			}
		});
        // Uses the cstate that came with the intent; after the first load, getView replaces it
        // with the server's value.
        getRefState();
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(this, null);
		getLoadDate();
	}
	/**
	 * A missing cstate counts as 0, which only disables shipping. Example: cstate 1 leaves
	 * shipping as the one enabled button, 2 leaves only edit, and 3 to 6 disable all three; other
	 * numbers change nothing, and a non-numeric value makes parseInt throw.
	 */
	private void  getRefState(){
		if(maporderbady.get("cstate")==null){
			maporderbady.put("cstate", "0");
		}
		int cstate=Integer.parseInt(maporderbady.get("cstate"));
		if(cstate==0){
			txt_kuaidi.setEnabled(false);
			txt_kuaidi.setBackgroundResource(R.drawable.but_grshapes);
		}else if(cstate==1){
			txt_bian.setEnabled(false);
			txt_bian.setBackgroundResource(R.drawable.but_grshapes);
			txt_kuaidi.setEnabled(true);
			txt_kuaidi.setBackgroundResource(R.drawable.but_shapes);
			txt_che.setEnabled(false);
			txt_che.setBackgroundResource(R.drawable.but_grshapes);
		}else if(cstate==2){
			txt_bian.setEnabled(true);
			txt_bian.setBackgroundResource(R.drawable.but_shapes);
			txt_kuaidi.setEnabled(false);
			txt_kuaidi.setBackgroundResource(R.drawable.but_grshapes);
			txt_che.setEnabled(false);
			txt_che.setBackgroundResource(R.drawable.but_grshapes);
		}else if(cstate==3||cstate==4||cstate==5||cstate==6){
			txt_che.setEnabled(false);
			txt_che.setBackgroundResource(R.drawable.but_grshapes);
			txt_kuaidi.setEnabled(false);
			txt_kuaidi.setBackgroundResource(R.drawable.but_grshapes);
			txt_bian.setEnabled(false);
			txt_bian.setBackgroundResource(R.drawable.but_grshapes);
		}
	}
	private void getLoadDate() {
		final Gson gson = new Gson();
		// Created on the UI thread, so handleMessage runs there; msg.obj is the response JSON or
		// the string "exception".
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					MyLoadDialog.dismiss();
					// The pages value picks which pull animation to end, so either gesture stops
					// its spinner.
					if (pages == 1) {
						mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
					} 
					else {
						mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
					String json = (String) msg.obj;
					if(json.equals("exception")){
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					// Any parse or null-data failure here falls to the catch block, which cancels
					// the dialog and shows a toast.
					pagedata = gson.fromJson(json, new TypeToken<ListCommodity<Map<String, String>>>() {}.getType());
					// An empty page returns early: the list is told it is empty, and biandata is
					// left unchanged.
					if(pagedata.data.size()==0){
						mba.notifyDataSetChanged();
						Toast.makeText(getApplicationContext(),"暂无退款申请", Toast.LENGTH_SHORT).show();
						return;
					}
					// The extra row from csys goes after every server entry, and the list scrolls
					// to it so the newest part is visible.
					biandata=pagedata.newapply;
					pagedata.data.add(pagedata.data.size(),csys.getMapsys(pagedata, mba));
					mba.notifyDataSetChanged();
					lisview.setSelection(pagedata.data.size()-1);
				} catch (Exception e) {
					if (MyLoadDialog != null) {MyLoadDialog.cancel();  }
					Toast.makeText(getApplicationContext(),R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("userid", MainGuideActivity.mga.maplogin.get("memberid"));
		parms.put("good_id", maporderbady.get("ordergoodid"));
		HttpUtils.sendGetMessage(parms,  HttpUtils.path + "service/get", mHandler,this);
		Log.e("parms", parms.toString());
	}
	private void getCheEid() {
		final Gson gson=new Gson();
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					String json = (String) msg.obj;
					if(json.equals("exception")){
						MyLoadDialog.dismiss();
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					Map<String, String> mapdata=gson.fromJson(json, new TypeToken<Map<String,String>>() {}.getType());
					// An empty error string means the undo succeeded; the loading dialog then
					// stays open until getLoadDate's handler dismisses it.
					if(mapdata.get("error").length() == 0) {
						getLoadDate();
						// Clears the shared order id on MainGuideActivity.mga after a successful
						// undo.
						MainGuideActivity.mga.orderid=0;
						Toast.makeText(getApplicationContext(), "申请已撤销", Toast.LENGTH_SHORT).show();
					} else {
						MyLoadDialog.dismiss();
						Toast.makeText(getApplicationContext(), mapdata.get("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					if (MyLoadDialog != null) {
						MyLoadDialog.cancel();
					}
					Toast.makeText(getApplicationContext(),R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("userid", MainGuideActivity.mga.maplogin.get("memberid"));
		parms.put("good_id", maporderbady.get("ordergoodid"));
		HttpUtils.sendPostMessage(parms,HttpUtils.path + "service/undo", mHandler,this);
	}
	public class MyBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pagedata.data.size();
		}
		@Override
		public Object getItem(int position) {
			return  pagedata.data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are recycled through ViewHolder, so every field below is set on each call to
			// avoid leftovers from another row.
			Map<String, String> data= pagedata.data.get(position);
			ViewHolder vh=null;
			if(convertView==null)
			{
				vh=new ViewHolder();
				convertView=LayoutInflater.from(CustomerServiceActivity2.this).inflate(R.layout.item_liscustomers, null);
				vh.lin_customer=(LinearLayout) convertView.findViewById(R.id.lin_customer);
				vh.txt_maitime=(TextView) convertView.findViewById(R.id.txt_maitime);
				vh.txt_mainotes=(TextView) convertView.findViewById(R.id.txt_mainotes);
				vh.txt_maichu=(TextView) convertView.findViewById(R.id.txt_maichu);
				vh.customer_1=(ImageView) convertView.findViewById(R.id.customer_1);
				vh.customer_2=(ImageView) convertView.findViewById(R.id.customer_2);
				vh.lin_imgcustomer=(GridLayout) convertView.findViewById(R.id.lin_imgcustomer);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}
			vh.txt_mainotes.setText(data.get("log"));
			vh.txt_maitime.setText(FactoryTools.getDateStringFormat(data.get("createdt"), "MM-dd HH:mm"));
			// Types 1 and 4 use the first icon and background with black text; every other type
			// uses the second icon with white text.
			if(data.get("type").equals("1")||data.get("type").equals("4")){
				vh.customer_1.setVisibility(View.VISIBLE);
				vh.customer_2.setVisibility(View.INVISIBLE);
				vh.lin_customer.setBackgroundResource(R.drawable.customer_shapes1);
				vh.txt_mainotes.setTextColor(Color.BLACK);
				vh.txt_maichu.setTextColor(Color.BLACK);
				vh.txt_maichu.setText(strtype[Integer.parseInt(data.get("type"))-1]);
			}else{
				// The last row, which after a non-empty load is the one appended from csys, shows
				// its type value as text instead of looking up a label.
				if(position==pagedata.data.size()-1){
					vh.customer_1.setVisibility(View.INVISIBLE);
					vh.customer_2.setVisibility(View.VISIBLE);
					vh.customer_2.setImageResource(R.drawable.customer_2);
					vh.lin_customer.setBackgroundResource(R.drawable.customer_shapes2);
					vh.txt_mainotes.setTextColor(Color.WHITE);
					vh.txt_maichu.setTextColor(Color.WHITE);
					vh.txt_maichu.setText(data.get("type"));
				}else{
					vh.customer_1.setVisibility(View.INVISIBLE);
					vh.customer_2.setVisibility(View.VISIBLE);
					vh.lin_customer.setBackgroundResource(R.drawable.customer_shapes3);
					vh.customer_2.setImageResource(R.drawable.customer_3);
					vh.txt_mainotes.setTextColor(Color.WHITE);
					vh.txt_maichu.setTextColor(Color.WHITE);
					vh.txt_maichu.setText(strtype[Integer.parseInt(data.get("type"))-1]);
				}
			}
			// Rebuilds the row's image grid on every call because the recycled grid may hold
			// another row's images.
			setAddImgCustomer(vh.lin_imgcustomer,data.get("img"),this);
			// The next-to-last row is the last server entry when the csys row is present. Example:
			// 5 entries plus the added row give size 6, so drawing position 4 pushes
			// pagedata.cstate into the buttons, and this repeats whenever that row is redrawn.
			if(position==pagedata.data.size()-2){
				maporderbady.put("cstate", pagedata.cstate+"");
				getRefState();
			}
			return convertView;
		}
		public class ViewHolder{
			LinearLayout lin_customer;
			TextView txt_mainotes;
			TextView txt_maitime;
			TextView txt_maichu;
			ImageView customer_1,customer_2;
			GridLayout lin_imgcustomer;
		}
	}
	private void setAddImgCustomer(GridLayout lin_imgcustomer, String img,final  MyBaseAdapter mba) {
		// Clearing first keeps images from a recycled row out of this one.
		lin_imgcustomer.removeAllViews();
		Log.e("imgsss", img+"");
		if(img!=null){
			// entries are separated by "<{*}><{|}>", the URL is the part before "<{*}>"
			String[] imgs=img.split("\\<\\{\\*\\}\\>\\<\\{\\|\\}\\>");
			final List<String> list=new  ArrayList<String>();
			for(int i=0;i<imgs.length;i++){
				// Part 0 of each entry is the full image URL; other parts are not used.
				String[] imgt=imgs[i].split("\\<\\{\\*\\}\\>");
				View itemView=LayoutInflater.from(CustomerServiceActivity2.this).inflate(R.layout.item_home, null);
				itemView.setBackgroundColor(Color.TRANSPARENT);
				final ImageView imgBrand=(ImageView)itemView.findViewById(R.id.img_brand);
				itemView.setPadding(10, 0,10,10);
				RelativeLayout.LayoutParams rp=(RelativeLayout.LayoutParams) imgBrand.getLayoutParams();
				rp.height=FactoryTools.dip2px(CustomerServiceActivity2.this, 80);
				rp.width=FactoryTools.dip2px(CustomerServiceActivity2.this, 80);
				// thumbnail: same path with "s_" before the file name
				final StringBuffer sbf=new StringBuffer(imgt[0]);
				// Example: "a/b.jpg" becomes "a/s_b.jpg"; with no slash, lastIndexOf gives -1, so
				// "s_" goes at position 0.
				sbf.insert(imgt[0].lastIndexOf("/") + 1, "s_");
				bitmapUtils.display(imgBrand, sbf.toString());
				// The list is filled completely before any click can run, so each listener sees
				// all full-size URLs with its own index.
				list.add(imgt[0]);
				final  int indexs=i;
				imgBrand.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent(CustomerServiceActivity2.this,ImageSeeActivity.class);
						// ImageSeeActivity receives the tapped index and the whole URL list so it
						// can page through the other images.
						Object[] obj={indexs,list};
						intent.putExtra("obj",(Serializable)obj);
						startActivity(intent);
					}
				});
				lin_imgcustomer.addView(itemView);
			}
		}
	}
	private void  getLian(){
		// Dialog rows; the click index picks the matching action below, so their order must stay
		// in step with the switch.
		final  String[] items=new  String[]{"QQ：100000001","电话1：0123—55500001 ","电话2：0123—55500002 "};
		new  AlertDialog.Builder(this).setTitle("请选择联系方式").setItems(items, new DialogInterface.OnClickListener() {
			 Intent intent=null;
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Row 0 copies the number to the clipboard; rows 1 and 2 dial directly with
				// ACTION_CALL, which needs the CALL_PHONE permission.
				switch (arg1) {
				case 0:
					 android.content.ClipboardManager clip= (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					  clip.setPrimaryClip(ClipData.newPlainText(null,"100000001"));
					 Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel://"+"55500001"));
					startActivity(intent);
					break;
				case 2:
					intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel://"+"55500002"));
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		}).setNegativeButton("取消",null).show();
	}
	// a mostly horizontal swipe to the right closes the screen
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// Needs more than 50 px to the right and under 50 px vertically. Example: down at
			// (100,200), up at (180,230) gives dx 80 and dy 30, so the screen closes and the up
			// event is consumed.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
	@Override
	protected void onRestart() {
		// needsReload is a static flag that other screens can set to ask for a reload when this
		// screen comes back; it is cleared after that reload starts.
		if(needsReload){
			// A new loading dialog is needed because getLoadDate's handler dismisses MyLoadDialog.
			MyLoadDialog=MyProgressDialog.MyLoadShowDialog(this, null);
		    getLoadDate();
		    needsReload=false;
		}
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
		csys.cancelTimer();
		super.onDestroy();
	}
}
