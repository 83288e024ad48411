/*
 * Builds a screen that confirms a free-trial application. It shows one product row from the
 * "mapdata" intent extra and a delivery address fetched from the server. The chosen address is
 * kept in the static ConfirmOrderActivity.mapdata. onCreate clears it, getListAddressee fills it
 * with the first returned address, the address screens opened from here can replace it, and
 * onRestart shows it again when the user returns. Submitting posts the member, address, attribute
 * and trial ids to tryout/apply, or sends the user to add an address when none is chosen. The back
 * icon or a rightward swipe closes the screen.
 */
package com.dralabex.homefragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.entity.ShoppingBag;
import com.dralabex.ifragme.AddresseeActivity;
import com.dralabex.ifragme.ConfirmOrderActivity;
import com.dralabex.ifragme.ListAddresseeActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.braberia.MyProgressDialog;
import com.tool.HttpUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认试用订单页面
 */
public class ConfirmFreeTrialActivity extends Activity {
	
	private EditText edi_bei; 
	private TextView txt_names;
	private TextView txt_phone;
	private TextView txt_addressee;
	/**
	 * Starts as an empty list so the address-list screen can be opened before any response
	 * arrives; the address handler replaces it with the parsed server reply.
	 */
	private ListCommodity<Map<String, String>> pagedata=new ListCommodity<Map<String,String>>();
	private Map<String, String> mapbrand=null;
	private List<ShoppingBag> lisbrand=null;
	private Gson gson=new Gson();
	/**
	 * One progress dialog, shown in onCreate and again before each submit, and dismissed by
	 * whichever handler answers next.
	 */
	private Dialog MyLoadDialog;
	private String strprice="";
	private String orderid="";
	private BitmapUtils bitmapUtils = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmfreetrial);
		// Product fields read from this map are simg, title, portattr, p_price and count for
		// display, plus tryoutid on submit.
		mapbrand=(Map<String,String>) getIntent().getSerializableExtra("mapdata");
		// Clearing the shared static address means a selection left over from an earlier order
		// screen is not reused; only this screen's fetch or the address screens set it again.
		MainGuideActivity.mga.orderid=-1;
		ConfirmOrderActivity.mapdata=null;
		bitmapUtils = new BitmapUtils(this);
		
		((TextView)findViewById(R.id.txt_titiles)).setText("确认试用订单");
		edi_bei=(EditText)findViewById(R.id.edi_bei);
		txt_names=(TextView)findViewById(R.id.txt_names);
		txt_phone=(TextView)findViewById(R.id.txt_phone);
		txt_addressee=(TextView)findViewById(R.id.txt_addressee);
		
		((ImageView)findViewById(R.id.image_returns)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		findViewById(R.id.txt_zhifu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSubOrder();
			}
		});
		
		findViewById(R.id.lin_addressee).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no address chosen, the user goes to the add-address screen with a count of
				// "0"; otherwise the user goes to the list screen, which gets the fetched
				// pagedata.
				if( ConfirmOrderActivity.mapdata==null){
					Intent intent = new Intent(ConfirmFreeTrialActivity.this,AddresseeActivity.class);
					Map<String, String> mapaddr=new HashMap<String, String>();
					mapaddr.put("addrecount", "0");
					intent.putExtra("mapaddress",(Serializable) mapaddr);
				    startActivity(intent);
				    overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				}else{
					Intent intent = new Intent(ConfirmFreeTrialActivity.this,ListAddresseeActivity.class);
					intent.putExtra("pagedata", pagedata);
				    startActivity(intent);
				    overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				}
			}
		});
		// Shown before the address request starts, so the address handler's dismiss always has a
		// dialog to close.
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(this,null);
		LinearLayout lin_lisbrand=(LinearLayout)findViewById(R.id.lin_lisbrand);
		if(mapbrand!=null){
			View view_lisbrand=LayoutInflater.from(this).inflate(R.layout.item_shoppingbag, null);
			view_lisbrand.setBackgroundColor(Color.WHITE);
			view_lisbrand.findViewById(R.id.vi_xian).setVisibility(View.VISIBLE);
			view_lisbrand.findViewById(R.id.img_select).setVisibility(View.GONE);
			bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
			bitmapUtils.display((ImageView)view_lisbrand.findViewById(R.id.img_shead), mapbrand.get("simg"));
			
			((TextView)view_lisbrand.findViewById(R.id.txt_title)).setText(mapbrand.get("title"));
			// A portattr of "-1" means the product has no attribute, so the attribute text is left
			// as the layout set it.
			if(!mapbrand.get("portattr").equals("-1")){
				((TextView)view_lisbrand.findViewById(R.id.txt_colorsize)).setText(mapbrand.get("portattr"));
			}
			((TextView)view_lisbrand.findViewById(R.id.txt_badyprice)).setText("¥"+mapbrand.get("p_price"));
			((TextView)view_lisbrand.findViewById(R.id.txt_badycount)).setText("×"+mapbrand.get("count"));
			lin_lisbrand.addView(view_lisbrand);
		}
		// Runs last, after the views are bound, because its handler writes into txt_names,
		// txt_phone and txt_addressee.
		this.getListAddressee();
	}
	
	/**
	 * 获取配送地址
	 */
	private void getListAddressee() {
		// The Handler is created on the main thread here, so handleMessage runs there and may
		// touch views; HttpUtils posts the response body in msg.obj.
		Handler handler_address = new Handler() {
			public void handleMessage(Message msg) {
				try {
					MyLoadDialog.dismiss();
					String returnjson=msg.obj.toString();//获取返回的json信息
					// The literal "exception" is the marker HttpUtils sends instead of a body when
					// the request failed.
					if(returnjson.equals("exception")){
						Toast.makeText(getApplicationContext(),R.string.exception ,Toast.LENGTH_SHORT).show();
						return;
					}
					// Any parse failure, or a null data list, is caught below and shown as the
					// generic error toast.
					pagedata=gson.fromJson(returnjson,new TypeToken<ListCommodity<Map<String,String>>>(){}.getType());
					//判断是否有配送地址
					if(pagedata.data.size()==0){//如果没有
						txt_names.setText("请添加配送地址");
						txt_names.setTextSize(16);
						return;
					}else{//有则显示第一个地址
						// The first entry of the isdefault=1 query becomes the shared selection
						// that getSubOrder later reads the addressid from.
						ConfirmOrderActivity.mapdata=pagedata.data.get(0);
						txt_names.setText(ConfirmOrderActivity.mapdata.get("name"));
						txt_phone.setText(ConfirmOrderActivity.mapdata.get("phone"));
						// Every "^" is stripped before display, so "Street^12" shows as
						// "Street12".
						txt_addressee.setText(ConfirmOrderActivity.mapdata.get("address").replace("^",""));
					}
				}catch (Exception e) {
					Toast.makeText(getApplicationContext(),R.string.exceptions ,Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		// isdefault=1 asks the server for the member's default address; the memberid comes from
		// the login map held on MainGuideActivity.mga.
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid",MainGuideActivity.mga.maplogin.get("memberid"));
		parms.put("isdefault","1");
		HttpUtils.sendGetMessage(parms,HttpUtils.path+"address/get",handler_address,this);
	}
	
	/**
	 * 提交订单
	 */
	private void getSubOrder() {
		if(ConfirmOrderActivity.mapdata==null){//判断是否选择配送地址
			ScrollView scrollView = (ScrollView) this.findViewById(R.id.gallery_scrollview);
			if (scrollView != null) //滑动到顶部
            {
				// The scroll brings the address block back into view before the add-address screen
				// opens.
				scrollView.scrollTo(10,10);
				Toast.makeText(getApplicationContext(),"请添加配送地址",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this,AddresseeActivity.class);
				Map<String, String> mapaddr=new HashMap<String, String>();
				mapaddr.put("addrecount", "0");
				intent.putExtra("mapaddress",(Serializable) mapaddr);//跳转到收货地址页面，并传递地址数量参数（此时默认为0）
			    startActivity(intent);
			    overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
            }
		}else{
			// A new dialog is assigned on each submit, so the handler dismisses the one shown for
			// this request.
			MyLoadDialog=MyProgressDialog.MyLoadShowDialog(this,null);
			Handler handler_subOrder = new Handler() {
				public void handleMessage(Message msg) {
					try {
						MyLoadDialog.dismiss();
						Log.e("seoners",msg.obj.toString());
						if(msg.obj.toString().equals("exception")){
							Toast.makeText(getApplicationContext(),R.string.exception ,Toast.LENGTH_SHORT).show();
							return;
						}
						// The reply is expected to be a flat JSON object of strings; if it has no
						// "error" key, the equals call throws and the catch shows the generic
						// error.
						Map<String, String> mapjson=gson.fromJson(msg.obj.toString(),new TypeToken<Map<String,String>>(){}.getType());
						// Success shows a confirmation, opens the trial center and closes this
						// screen so Back does not return to the submitted form.
						if(mapjson.get("error").equals("")){//如果提交试用申请成功
							Toast.makeText(getApplicationContext(),"申请提交成功",Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ConfirmFreeTrialActivity.this,FreeTrialCenterActivity.class);
						    startActivity(intent);
						    overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
						    finish();
						}else{//提交试用申请失败
							Toast.makeText(getApplicationContext(),mapjson.get("error"),Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e) {
						Toast.makeText(getApplicationContext(),R.string.exceptions ,Toast.LENGTH_SHORT).show();
					}
					super.handleMessage(msg);
				}
			};
			// portattr is sent even when it is "-1", so the server gets the same value the product
			// row used.
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("memberid",MainGuideActivity.mga.maplogin.get("memberid"));
			parms.put("addressid",ConfirmOrderActivity.mapdata.get("addressid"));
			parms.put("portattr",mapbrand.get("portattr"));
			parms.put("tryoutid",mapbrand.get("tryoutid"));
			HttpUtils.sendPostMessage(parms,HttpUtils.path+"tryout/apply",handler_subOrder,this);
		}
	}
	
	/**
	 * Touch-down coordinates are kept in x1 and y1, and touch-up coordinates in x2 and y2, between
	 * the two dispatchTouchEvent calls.
	 */
	float x1;
	float x2;
	float y1;
	float y2;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			x1=ev.getX();
			y1=ev.getY();
		}
		if(ev.getAction()==MotionEvent.ACTION_UP){
			x2 = ev.getX();
			y2= ev.getY();
			// The swipe must move right more than 50 px with less than 50 px vertical drift. Down
			// at (100,200) and up at (180,230) gives 80 and 30, which closes the screen. Up at
			// (180,260) drifts 60 and does not.
			if(x2 - x1 > 50&& y1-y2<50&&y2-y1<50){//设置滑动距离，实现滑动finish()功能
				this.finish();//结束当前界面
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				return true;
			}
		}
		// Touches that are not a closing swipe still reach the views, so buttons and scrolling
		// keep working.
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onRestart() {
		// When the user comes back from the address screens, the address they may have picked is
		// shown again; if nothing is selected, the earlier text stays.
		if(ConfirmOrderActivity.mapdata!=null){
			txt_names.setText(ConfirmOrderActivity.mapdata.get("name"));
			txt_phone.setText(ConfirmOrderActivity.mapdata.get("phone"));
			txt_addressee.setText(ConfirmOrderActivity.mapdata.get("address").replace("^",""));
		}
		super.onRestart();
	}
}
