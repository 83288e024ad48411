/*
 * Shows tracking for one order passed as a serialized ListOrder under the "lpder" extra. The
 * screen has a header with the carrier and waybill number, a row for each bought item that opens
 * its product page, and tracking events fetched from the Juhe express API. The carrier is found by
 * searching the order's expresscompany text for one of the mapstr keys, which gives both the API
 * code and the icon. A loading dialog opened in onCreate is cancelled when the request finishes or
 * when no carrier matches. A rightward swipe closes the screen, and the shared mga.orderid flag is
 * cleared here and checked again on restart.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListLogistics;
import com.entity.ListOrder;
import com.entity.ShoppingBag;
import com.dralabex.homefragme.BabyDetailsActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.braberia.MyProgressDialog;
import com.thinkland.sdk.android.DataCallBack;
import com.thinkland.sdk.android.JuheData;
import com.thinkland.sdk.android.Parameters;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LogisticsViewActivity extends Activity {
	private Dialog MyLoadDialog;
	/**
	 * Touch-down and touch-up coordinates that dispatchTouchEvent compares to detect a right
	 * swipe.
	 */
	float x1;
	float x2;
	float y1;
	float y2;
	private String order="";
	private ListOrder listorder=null;
	/**
	 * Maps a carrier name to "API code, space, drawable id"; the value is split on the space and
	 * the two parts are used separately.
	 */
	private Map<String,String> mapstr=new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logisticsview);
		listorder=(ListOrder) getIntent().getSerializableExtra("lpder");
		// Cleared to -1 on entry; onRestart shows a loading dialog only if the flag was set to 0
		// in the meantime.
		MainGuideActivity.mga.orderid=-1;
		bitmapUtils=new BitmapUtils(this);
		
		TextView txt_titiles=(TextView) findViewById(R.id.txt_titiles);
		txt_titiles.setText("查看物流");
		
		ImageView image_return=(ImageView) findViewById(R.id.image_returns);
		image_return.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
				LogisticsViewActivity.this.overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
			}
		});
		
		//快递公司名称 -> "接口代码 图标资源id"
		mapstr.put("顺丰", "sf 2130837607"); 
		mapstr.put("圆通", "yt 2130837645"); 
		mapstr.put("申通", "sto 2130837613"); 
		mapstr.put("韵达", "yd 2130837643"); 
		mapstr.put("天天", "tt 2130837626"); 
		mapstr.put("汇通", "ht 2130837550"); 
		mapstr.put("EMS", "ems 2130837529"); 
		mapstr.put("中通", "zto 2130837647"); 
		
		// Cancelled either by the early return in getLogistics or by the request's onFinish.
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(this, null);
		
		getLogistics();
		// Runs right after the request starts, so the order items appear while the tracking data
		// is still loading.
		getInitOrder(listorder);
	}
	
	/**
	 * Created in onCreate before getInitOrder uses it.
	 */
	private BitmapUtils bitmapUtils=null;
	private void getLogistics(){
		final Gson gson=new Gson();
		final Parameters params = new Parameters();
		int ofindex=-1;
		// HashMap iteration order decides which carrier wins when the company text holds more than
		// one name, because the first match ends the loop.
		Iterator<String> iterator =mapstr.keySet().iterator();
		while(iterator.hasNext())  {
			String company=iterator.next();
			// For example, the text "顺丰速运" contains "顺丰", so "sf" is sent as com, and the second
			// token, parsed as an int, becomes the icon.
			if(listorder.expresscompany.indexOf(company)!=-1){
				params.add("com", mapstr.get(company).split(" ")[0]); //待查询物流公司
				((ImageView)findViewById(R.id.img_wu)).setImageResource(Integer.parseInt(mapstr.get(company).split(" ")[1]));
				ofindex=0;
				break;
			}
		}
		if(ofindex==-1){
			Toast.makeText(getApplicationContext(), "快递信息无法获取", Toast.LENGTH_SHORT).show();
			MyLoadDialog.cancel();
			return;
		}
		params.add("no", listorder.expressnumber); //待查询快递单号
		params.add("dtype", "json"); //返回的数据的格式
		
		// onSuccess fills the list and onFailure only shows a toast; onFinish cancels the dialog.
		JuheData.executeWithAPI(this, 43, "http://v.juhe.cn/exp/index","get", params,new DataCallBack() {
	            @Override
	            public void onSuccess(int statusCode, String responseString) {
	            	final ListLogistics listlog=gson.fromJson(responseString, new TypeToken<ListLogistics>(){}.getType());
	            	LinearLayout lin_addlogistcsv=(LinearLayout)LogisticsViewActivity.this.findViewById(R.id.lin_addlogistcsv);
	            	lin_addlogistcsv.removeAllViews();
	            	// The list is drawn only if the reason text contains "成功"; otherwise that
	            	// reason is shown as a toast.
	            	if(listlog.reason.indexOf("成功")==-1)
	            		Toast.makeText(getApplicationContext(), listlog.reason, Toast.LENGTH_SHORT).show();
	            	else{
	                	// Events are added from the last index down, so the last entry in the
	                	// reply appears at the top in green. With 3 events, index 2 is drawn first
	                	// and green, then 1, then 0.
	                	for(int i=listlog.result.list.size()-1;i>=0;i--){
	                		View view_lisbrand=LayoutInflater.from(LogisticsViewActivity.this).inflate(R.layout.item_logistics, null);
	                		TextView txt_note=(TextView) view_lisbrand.findViewById(R.id.txt_note);
	    					TextView txt_time=(TextView) view_lisbrand.findViewById(R.id.txt_time);
	    					txt_note.setText(listlog.result.list.get(i).get("remark"));
	    					txt_time.setText(listlog.result.list.get(i).get("datetime"));
	    					if(i==listlog.result.list.size()-1){
	    						txt_note.setTextColor(Color.parseColor("#22AC5A"));
		    					txt_time.setTextColor(Color.parseColor("#22AC5A"));
	    					}
	    					lin_addlogistcsv.addView(view_lisbrand);
	                	}
	            	}
	            }

	            @Override
	            public void onFinish() {
	            	MyLoadDialog.cancel();
	            }

	            @Override
	            public void onFailure(int statusCode, String responseString, Throwable throwable) {
	                Toast.makeText(getApplicationContext(), "物流信息加载失败", Toast.LENGTH_SHORT).show();
	            }
	        });
	}
	
	private void getInitOrder(final ListOrder lo){
		((TextView)findViewById(R.id.txt_logisticsComp)).setText("信息来源："+lo.expresscompany+"\n"+"运单编号："+lo.expressnumber);
		LinearLayout lin_lisbrand=(LinearLayout)findViewById(R.id.lin_lisbrand);
		lin_lisbrand.removeAllViews();
		// Adds one row for each ShoppingBag in the order; the container is cleared first so it
		// holds only this order's items.
		for(final ShoppingBag sb:lo.goods){
			View view_lisbrand=LayoutInflater.from(this).inflate(R.layout.item_shoppingbag, null);
			view_lisbrand.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent=new Intent(LogisticsViewActivity.this, BabyDetailsActivity.class);
				
					Map<String,String> mapbady=new HashMap<String, String>();
					// The product page receives only the good id, wrapped in a map under
					// "mapbrand".
					mapbady.put("goodid", sb.goodid+"");
					intent.putExtra("mapbrand", (Serializable) mapbady);
					LogisticsViewActivity.this.startActivity(intent);
					LogisticsViewActivity.this.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				}
			});
			view_lisbrand.setBackgroundColor(Color.WHITE);
			view_lisbrand.findViewById(R.id.vi_xian).setVisibility(View.VISIBLE);
			// Reuses the shopping-bag row layout, showing its divider and hiding its selection
			// box.
			view_lisbrand.findViewById(R.id.img_select).setVisibility(View.GONE);
			
			bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
			bitmapUtils.display((ImageView)view_lisbrand.findViewById(R.id.img_shead), sb.simg);
			((TextView)view_lisbrand.findViewById(R.id.txt_title)).setText(sb.title);
			
			String colorsize="";
			// portattr holds values joined by "_" that match prop names by index. For example,
			// prop names "颜色","尺码" with portattr "红_L" build "；颜色:红；尺码:L", and substring(1) drops
			// the leading separator.
			String[] strsp=sb.portattr.split("\\_");
			for(int i=0;i<sb.prop.size();i++){
				colorsize+="；"+sb.prop.get(i)+":"+strsp[i];
			}
			((TextView)view_lisbrand.findViewById(R.id.txt_colorsize)).setText(colorsize.length()>0?colorsize.substring(1):"");
			((TextView)view_lisbrand.findViewById(R.id.txt_badyprice)).setText("¥"+sb.price);
			((TextView)view_lisbrand.findViewById(R.id.txt_badycount)).setText("×"+sb.count);
			
			lin_lisbrand.addView(view_lisbrand);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// A swipe counts when the finger moves more than 50 px to the right and less than 50
			// px up or down; the event is then consumed.
			if ((x2 - x1 > 50) && (y1 - y2 < 50) && (y2 - y1 < 50)) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				return true;
			}
		}
		// All other events reach the views as usual.
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	protected void onRestart() {
		// The flag is reset so that each setting to 0 causes only one dialog.
		if(MainGuideActivity.mga.orderid==0){
			MainGuideActivity.mga.orderid=-1;
			MyLoadDialog=MyProgressDialog.MyLoadShowDialog(this, null);
		}
		super.onRestart();
	}
	
}
