/*
 * Builds a confirmation screen titled 确认洗愿订单 on the free-trial confirmation layout, with the
 * submit button relabelled "提  交". It shows one product row from the "mapdata" intent extra and
 * the member's default delivery address, fetched from address/get. The chosen address is shared
 * through the static ConfirmOrderActivity.mapdata. onCreate clears it, the address response sets
 * it to the first entry, address screens may change it, and onRestart redisplays it. Submitting
 * posts to tryout/apply and, on an empty "error" field, opens FreeTrialCenterActivity and
 * finishes.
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
 * 确认洗愿订单页面
 */
public class ConfirmYiYuanGouActivity extends Activity {
	
	private EditText edi_bei; 
	private TextView txt_names;
	private TextView txt_phone;
	private TextView txt_addressee;
	/**
	 * Starts empty so the address-list screen can be opened before the fetch completes; the parsed
	 * server reply replaces it.
	 */
	private ListCommodity<Map<String, String>> pagedata=new ListCommodity<Map<String,String>>();
	private Map<String, String> mapbrand=null;
	private List<ShoppingBag> lisbrand=null;
	private Gson gson=new Gson();
	/**
	 * Shown in onCreate and before each submit, and dismissed by the handler that answers next.
	 */
	private Dialog MyLoadDialog;
	private String strprice="";
	private String orderid="";
	private BitmapUtils bitmapUtils = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmfreetrial);
		// The product keys read later are simg, title, portattr, p_price, count and tryoutid.
		mapbrand=(Map<String,String>) getIntent().getSerializableExtra("mapdata");
		MainGuideActivity.mga.orderid=-1;
		// Clears any address left from another order screen, so only this screen's fetch or the
		// address screens set it again.
		ConfirmOrderActivity.mapdata=null;
		bitmapUtils = new BitmapUtils(this);
		
		((TextView)findViewById(R.id.txt_titiles)).setText("确认洗愿订单");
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
		// The shared layout's button gets this screen's own label before its click handler is
		// attached.
		TextView txt_zhifu = (TextView)findViewById(R.id.txt_zhifu);
		txt_zhifu.setText("提  交");
		txt_zhifu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSubOrder();
			}
		});
		
		findViewById(R.id.lin_addressee).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a chosen address the add-address screen opens with count "0"; otherwise
				// the list screen opens with the fetched pagedata.
				if( ConfirmOrderActivity.mapdata==null){
					Intent intent = new Intent(ConfirmYiYuanGouActivity.this,AddresseeActivity.class);
					Map<String, String> mapaddr=new HashMap<String, String>();
					mapaddr.put("addrecount", "0");
					intent.putExtra("mapaddress",(Serializable) mapaddr);
				    startActivity(intent);
				    overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				}else{
					Intent intent = new Intent(ConfirmYiYuanGouActivity.this,ListAddresseeActivity.class);
					intent.putExtra("pagedata", pagedata);
				    startActivity(intent);
				    overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				}
			}
		});
		// Shown before getListAddressee sends its request; the address handler dismisses it.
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
			// "-1" marks a product with no attribute, so the attribute view keeps its layout text.
			if(!mapbrand.get("portattr").equals("-1")){
				((TextView)view_lisbrand.findViewById(R.id.txt_colorsize)).setText(mapbrand.get("portattr"));
			}
			((TextView)view_lisbrand.findViewById(R.id.txt_badyprice)).setText("¥"+mapbrand.get("p_price"));
			((TextView)view_lisbrand.findViewById(R.id.txt_badycount)).setText("×"+mapbrand.get("count"));
			lin_lisbrand.addView(view_lisbrand);
		}
		// Called after all views are bound, since the response handler writes into them.
		this.getListAddressee();
	}
	
	/**
	 * 获取配送地址
	 */
	private void getListAddressee() {
		// Created on the main thread, so the response is handled there and may update views
		// directly.
		Handler handler_address = new Handler() {
			public void handleMessage(Message msg) {
				try {
					MyLoadDialog.dismiss();
					String returnjson=msg.obj.toString();
					// "exception" is the body HttpUtils reports when the request failed; it is
					// shown as an error toast instead of being parsed.
					if(returnjson.equals("exception")){
						Toast.makeText(getApplicationContext(),R.string.exception ,Toast.LENGTH_SHORT).show();
						return;
					}
					// Bad JSON or a null data list throws and ends in the generic error toast
					// below.
					pagedata=gson.fromJson(returnjson,new TypeToken<ListCommodity<Map<String,String>>>(){}.getType());
					// An empty list leaves the selection null and prompts the user to add an
					// address, so a submit will redirect to the add-address screen.
					if(pagedata.data.size()==0){
						txt_names.setText("请添加配送地址");
						txt_names.setTextSize(16);
						return;
					}else{
						// The first returned address becomes the selection whose addressid the
						// submit sends.
						ConfirmOrderActivity.mapdata=pagedata.data.get(0);
						txt_names.setText(ConfirmOrderActivity.mapdata.get("name"));
						txt_phone.setText(ConfirmOrderActivity.mapdata.get("phone"));
						// Each "^" is removed, so "Road^5" is displayed as "Road5".
						txt_addressee.setText(ConfirmOrderActivity.mapdata.get("address").replace("^",""));
					}
				}catch (Exception e) {
					Toast.makeText(getApplicationContext(),R.string.exceptions ,Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		// isdefault=1 limits the query to the member's default address; memberid comes from
		// MainGuideActivity.mga.maplogin.
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid",MainGuideActivity.mga.maplogin.get("memberid"));
		parms.put("isdefault","1");
		HttpUtils.sendGetMessage(parms,HttpUtils.path+"address/get",handler_address,this);
	}
	
	/**
	 * 提交订单
	 */
	private void getSubOrder() {
		// With no selected address, the screen scrolls near the top, shows a prompt, and opens the
		// add-address screen instead of submitting.
		if(ConfirmOrderActivity.mapdata==null){
			ScrollView scrollView = (ScrollView) this.findViewById(R.id.gallery_scrollview);
			if (scrollView != null) 
            {
				scrollView.scrollTo(10,10);
				Toast.makeText(getApplicationContext(),"请添加配送地址",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this,AddresseeActivity.class);
				Map<String, String> mapaddr=new HashMap<String, String>();
				mapaddr.put("addrecount", "0");
				intent.putExtra("mapaddress",(Serializable) mapaddr);
			    startActivity(intent);
			    overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
            }
		}else{
			// A fresh dialog is created per submit, so the dismiss in this handler closes the one
			// for this request.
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
						// The reply is parsed as a flat string map; a missing "error" key makes
						// the check below throw into the catch.
						Map<String, String> mapjson=gson.fromJson(msg.obj.toString(),new TypeToken<Map<String,String>>(){}.getType());
						// An empty "error" means success. The user is taken to the trial center,
						// and finish keeps Back from returning here; any other value is shown as
						// the message.
						if(mapjson.get("error").equals("")){
							Toast.makeText(getApplicationContext(),"申请提交成功",Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(ConfirmYiYuanGouActivity.this,FreeTrialCenterActivity.class);
						    startActivity(intent);
						    overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
						    finish();
						}else{
							Toast.makeText(getApplicationContext(),mapjson.get("error"),Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e) {
						Toast.makeText(getApplicationContext(),R.string.exceptions ,Toast.LENGTH_SHORT).show();
					}
					super.handleMessage(msg);
				}
			};
			// Sends memberid, the selected addressid, and the product's portattr and tryoutid.
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("memberid",MainGuideActivity.mga.maplogin.get("memberid"));
			parms.put("addressid",ConfirmOrderActivity.mapdata.get("addressid"));
			parms.put("portattr",mapbrand.get("portattr"));
			parms.put("tryoutid",mapbrand.get("tryoutid"));
			HttpUtils.sendPostMessage(parms,HttpUtils.path+"tryout/apply",handler_subOrder,this);
		}
	}
	
	/**
	 * Hold the touch-down and touch-up positions used by the swipe check.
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
			// Closes on a rightward move of more than 50 px with vertical drift under 50 px. Down
			// at (40,300) and up at (120,320) gives 80 and 20, which closes the screen. Up at
			// (120,360) gives 60 and does not.
			if(x2 - x1 > 50&& y1-y2<50&&y2-y1<50){
				this.finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				return true;
			}
		}
		// Other touches are passed on, so the views still receive clicks and scrolls.
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onRestart() {
		// Refreshes the address from the shared selection after returning from an address screen;
		// if it is null, the current text stays.
		if(ConfirmOrderActivity.mapdata!=null){
			txt_names.setText(ConfirmOrderActivity.mapdata.get("name"));
			txt_phone.setText(ConfirmOrderActivity.mapdata.get("phone"));
			txt_addressee.setText(ConfirmOrderActivity.mapdata.get("address").replace("^",""));
		}
		super.onRestart();
	}
}
