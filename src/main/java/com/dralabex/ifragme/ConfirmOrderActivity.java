/*
 * Shows the order confirmation screen. onCreate reads either one product map or a list of cart
 * items from the intent extra "mapdata", renders each as a row, sums price times count into
 * strprice, then loads the member's default address. The address fetch fills pagedata and the
 * static mapdata, which the address row, onRestart and the submit button all read. Submitting
 * posts to order/add or order/addfromcart and opens OrderPayActivity with the returned order id;
 * for cart orders it also deletes the bought cart entries and refreshes the shopping bag list. A
 * rightward swipe or the back image closes the screen.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.entity.ShoppingBag;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.dralabex.waywardpoint.ShoppingBagFragment;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.braberia.MyProgressDialog;
import com.tool.FactoryTools;
import com.tool.HttpUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签订订单
 */
public class ConfirmOrderActivity extends Activity {
	/**
	 * Address list from the last address/get reply, passed whole to ListAddresseeActivity when an
	 * address already exists.
	 */
	private ListCommodity<Map<String,String>> pagedata=new ListCommodity<Map<String,String>>();
	/**
	 * Set when the extra is a Map, a single product bought directly; otherwise lisbrand holds the
	 * cart items. onCreate sets at most one of the two, and getSubOrder picks the endpoint by
	 * which one is non-null.
	 */
	private Map<String,String> mapbrand=null;
	private List<ShoppingBag> lisbrand=null;
	private Gson gson=new Gson();
	private Dialog MyLoadDialog;
	private EditText edi_bei;
	private TextView txt_names,txt_addressee,txt_phone;
	/**
	 * cartid collects ",id" per cart item, so it starts with a comma that callers drop with
	 * substring(1); strprice is the formatted total passed on to payment.
	 */
	private String cartid="",strprice="",orderid="";
	/**
	 * Chosen delivery address. It is public static, so its value outlives this instance and
	 * onRestart redraws from it; null means no address yet, which blocks submission.
	 */
	public static Map<String,String> mapdata=null;
	private BitmapUtils bitmapUtils=null;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmorder);
		// The extra is either a Map for a single product or a List of ShoppingBag for cart
		// checkout.
		Serializable obj=getIntent().getSerializableExtra("mapdata");
		// Resets the shared order id held by the main guide activity each time this screen is
		// created.
		MainGuideActivity.mga.orderid=-1;
		// Cleared so that an address left in the static field from an earlier visit is not used
		// before getListAddressee's reply arrives.
		mapdata=null;
		if(obj instanceof Map){
			mapbrand=(Map<String, String>) obj;
		}else{
			lisbrand=(List<ShoppingBag>) obj;
		}
		bitmapUtils=new BitmapUtils(this);
		((TextView)findViewById(R.id.txt_titiles)).setText("确认订单");
		edi_bei=(EditText) findViewById(R.id.edi_bei);
		txt_names=(TextView) findViewById(R.id.txt_names);		
		txt_phone=(TextView) findViewById(R.id.txt_phone);
		txt_addressee=(TextView) findViewById(R.id.txt_addressee);
		
		((ImageView)findViewById(R.id.image_returns)).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
				// Leaving uses the push_in animation pair, while forward navigation uses push_out.
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		
		findViewById(R.id.txt_zhifu).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				getSubOrder();
			}
		});
		
		// With no address yet, opens the add-address screen with addrecount "0"; otherwise opens
		// the address list, passing the fetched pagedata.
		findViewById(R.id.lin_addressee).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if(mapdata==null){
					Intent intent=new Intent(ConfirmOrderActivity.this, AddresseeActivity.class);
					Map<String,String> mapaddr=new HashMap<String, String>();
					mapaddr.put("addrecount","0");
					intent.putExtra("mapaddress", (Serializable)mapaddr);
					startActivity(intent);
					overridePendingTransition(
							R.anim.push_out_right, R.anim.push_out_left);
				}else{
					Intent intent=new Intent(ConfirmOrderActivity.this, ListAddresseeActivity.class);
					intent.putExtra("pagedata", pagedata);
					startActivity(intent);
					overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				}
			}
		});
		// Shown here and dismissed in getListAddressee's handler once the address reply arrives.
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(ConfirmOrderActivity.this, null);
		LinearLayout lin_lisbrand=(LinearLayout) findViewById(R.id.lin_lisbrand);
		float zongprice=0;
		// Both branches inflate the same row layout, showing the divider and hiding the selection
		// image.
		if(mapbrand!=null){
			View view_lisbrand=LayoutInflater.from(this).inflate(R.layout.item_shoppingbag, null);
			view_lisbrand.setBackgroundColor(Color.WHITE);
			view_lisbrand.findViewById(R.id.vi_xian).setVisibility(View.VISIBLE);
			view_lisbrand.findViewById(R.id.img_select).setVisibility(View.GONE);
			bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
			bitmapUtils.display((ImageView)view_lisbrand.findViewById(R.id.img_shead), mapbrand.get("simg"));
			((TextView) view_lisbrand.findViewById(R.id.txt_title)).setText(mapbrand.get("title"));
			// A portattr of "-1" leaves the attribute text as the layout default.
			if(!mapbrand.get("portattr").equals("-1")){
				((TextView) view_lisbrand.findViewById(R.id.txt_colorsize)).setText(mapbrand.get("portattr"));				
			}
			((TextView) view_lisbrand.findViewById(R.id.txt_badyprice)).setText("¥"+mapbrand.get("p_price"));
			((TextView) view_lisbrand.findViewById(R.id.txt_badycount)).setText("×"+mapbrand.get("count"));
			// Adds unit price times count; for example, p_price "19.90" with count "2" adds 39.8.
			zongprice+=Float.parseFloat(mapbrand.get("p_price"))*Integer.parseInt(mapbrand.get("count"));
			lin_lisbrand.addView(view_lisbrand);
		}
		if(lisbrand!=null){
			for(ShoppingBag sb:lisbrand){
				View view_lisbrand=LayoutInflater.from(this).inflate(R.layout.item_shoppingbag, null);
				view_lisbrand.setBackgroundColor(Color.WHITE);
				view_lisbrand.findViewById(R.id.vi_xian).setVisibility(View.VISIBLE);
				view_lisbrand.findViewById(R.id.img_select).setVisibility(View.GONE);
				bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
				bitmapUtils.display((ImageView)view_lisbrand.findViewById(R.id.img_shead), sb.simg);
				((TextView) view_lisbrand.findViewById(R.id.txt_title)).setText(sb.title);
				String colorsize="";
				if(sb.prop!=null&&sb.prop.size()!=0){
					// portattr holds one value per property, joined by underscores and matched by
					// index with prop. For example, prop [Color, Size] with "Red_XL" builds
					// "；Color:Red；Size:XL", and substring(1) drops the leading full-width
					// separator.
					String[] strsp=sb.portattr.split("\\_");
					for(int i=0;i<sb.prop.size();i++){
						colorsize+="；"+sb.prop.get(i)+":"+strsp[i];
					}
					colorsize=colorsize.substring(1);
				}
				((TextView) view_lisbrand.findViewById(R.id.txt_colorsize)).setText(colorsize);
				((TextView) view_lisbrand.findViewById(R.id.txt_badyprice)).setText("¥"+sb.price);
				((TextView) view_lisbrand.findViewById(R.id.txt_badycount)).setText("×"+sb.count);
				zongprice+=Float.parseFloat(sb.price)*sb.count;
				// Each item appends ",id", so two items give ",12,15".
				cartid+=","+sb.cartid;
				lin_lisbrand.addView(view_lisbrand);
			}
		}
		// Gives at least one integer digit and exactly two decimals: 39.8 becomes "39.80" and zero
		// becomes "0.00".
		DecimalFormat fnum=new DecimalFormat("##0.00");
		strprice=fnum.format(zongprice);
		TextView txt_price=(TextView) findViewById(R.id.txt_price);
		SpannableString msp=new SpannableString("合计：\n"+"¥"+strprice);
		// The prefix takes indices 0 to 3 and "¥" sits at index 4, so a span from 4 to length+5
		// covers the sign and the number. For "39.80" that is 4 to 10, the end of the string.
		msp.setSpan(new AbsoluteSizeSpan(18, true), 4, strprice.length()+5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sred)), 4, strprice.length()+5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_price.setText(msp);
		getListAddressee();
	}
	/**
	 * 获取多个用户地址并填充
	 */
	private void getListAddressee() {
		// The reply arrives as msg.obj; the literal "exception" is treated as a failed request,
		// and anything else is parsed as a ListCommodity of address maps.
		Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {			
				try {
					MyLoadDialog.dismiss();
					String returnjson=msg.obj.toString();
					if(returnjson.equals("exception")){
						FactoryTools.setToastShow(getApplicationContext(), getResources().getString(R.string.exception));
					}else {
						pagedata=gson.fromJson(returnjson,
								new TypeToken<ListCommodity<Map<String, String>>>(){}.getType());
						// An empty list leaves mapdata null, so pressing submit redirects to
						// adding an address.
						if(pagedata.data.size()==0){
							txt_names.setText("请添加配送地址");
							txt_names.setTextSize(16);
						}else{
							// The request asks for isdefault "1", and the first returned entry
							// becomes the selected address.
							mapdata=pagedata.data.get(0);
							txt_names.setText(mapdata.get("name"));
							txt_phone.setText(mapdata.get("phone"));
							// Removes '^' characters from the stored address before display.
							txt_addressee.setText(mapdata.get("address").replace("^", ""));
						}
					}
				} catch (Exception e) {
					// Parse errors or missing fields end up here and show a different message
					// string from the request-failure case.
					FactoryTools.setToastShow(getApplicationContext(), getResources().getString(R.string.exceptions));
				}
				super.handleMessage(msg);
			}
		};
		Map<String,String> parms=new HashMap<String, String>();
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		parms.put("isdefault", "1");
		HttpUtils.sendGetMessage(parms, HttpUtils.path+"address/get", handler, this);
	}
	/**
	 * 提交订单
	 */
	private void getSubOrder() {
		// Without an address, nothing is sent. Only when the scroll view exists in the layout does
		// it scroll near the top, show a toast and open the add-address screen.
		if(mapdata==null){
			ScrollView SV_scrollview = (ScrollView) findViewById(R.id.gallery_scrollview);
			if(SV_scrollview!=null){
				SV_scrollview.scrollTo(10, 10);
				FactoryTools.setToastShow(getApplicationContext(), "请添加配送地址");
                Intent intent=new Intent(ConfirmOrderActivity.this, AddresseeActivity.class);
                Map<String,String> mapaddr=new HashMap<String, String>();
				mapaddr.put("addrecount","0");
				intent.putExtra("mapaddress", (Serializable)mapaddr);
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
            }
		}else{
			// Replaces the dialog reference so that onDestroy dismisses this submit dialog.
			MyLoadDialog=MyProgressDialog.MyLoadShowDialog(ConfirmOrderActivity.this, "正在提交订单支付，请稍等....");
			Handler handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					try {
						MyLoadDialog.dismiss();
						Log.e("seoners", msg.obj.toString());
						if(msg.obj.toString().equals("exception")){
							FactoryTools.setToastShow(getApplicationContext(), getResources().getString(R.string.exception));
						}else{
							Map<String,String> mapjson=gson.fromJson(msg.obj.toString(),
									new TypeToken<Map<String, String>>(){}.getType());
							// An empty error field means success; any other value is shown to the
							// user as the message.
							if(mapjson.get("error").equals("")){

								orderid=mapjson.get("orderid");
								//清空购物车内的已选中商品
								Intent intent=new Intent(ConfirmOrderActivity.this, OrderPayActivity.class);
								Map<String,String> maporder=new HashMap<String, String>();
								maporder.put("orderid", orderid);
								maporder.put("ordernumber",mapjson.get("ordernumber"));
								maporder.put("strprice", strprice);
								intent.putExtra("maporder", (Serializable)maporder);
								startActivity(intent);
								overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
								// Only cart orders remove the bought items from the cart; a direct
								// purchase leaves the cart unchanged.
								if(lisbrand!=null){
									getDeletebady();
								}
								finish();
							}else{
								Toast.makeText(getApplicationContext(), mapjson.get("error"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
					}
					super.handleMessage(msg);
				}				
			};
			// Member, address and remark are common to both order endpoints; only the product
			// fields differ.
			Map<String,String> parms=new HashMap<String, String>();
			parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
			parms.put("addressid",mapdata.get("addressid"));
			parms.put("remark",edi_bei.getText().toString());
			// A single-product order sends goodid, portattr and count taken from the intent map.
			if(mapbrand!=null){
				parms.put("goodid", mapbrand.get("goodid"));
				parms.put("portattr",mapbrand.get("portattr"));
				parms.put("count", mapbrand.get("count"));
				HttpUtils.sendPostMessage(parms, HttpUtils.path+"order/add", handler, this);
			}
			if(lisbrand!=null){
				// Sends the joined cart ids without the leading comma: ",12,15" becomes "12,15".
				parms.put("cartid",cartid.substring(1));
				HttpUtils.sendPostMessage(parms, HttpUtils.path+"order/addfromcart", handler, this);
			}

		}
	}
	/**
	 * 删除已经购买的商品
	 */
	private void getDeletebady() {
		// On a successful delete, reloads the shopping bag fragment through its static instance so
		// the bought items disappear; parse errors are swallowed by the empty catch.
		Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					if(msg.obj.toString().equals("exception")){
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
					}else{
						Map<String,String> mapjson=gson.fromJson(msg.obj.toString(),
								new TypeToken<Map<String, String>>(){}.getType());	
						if(mapjson.get("error").equals("")){
							ShoppingBagFragment.sfa.getLoadDate();
						}
					}
				} catch (Exception e) {
				}
				super.handleMessage(msg);
			}
		};
		Map<String,String> parms=new HashMap<String, String>();
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		parms.put("cartid",cartid.substring(1));
		// Sends the same comma-joined ids that were used for order/addfromcart.
		HttpUtils.sendPostMessage(parms, HttpUtils.path+"cart/delete", handler, this);
	}
	/**
	 * 获取窗口事件
	 */
	float x1,y1,x2,y2;
	/**
	 * Records the down point. On up, a move of more than 50 px to the right with less than 50 px
	 * of vertical drift closes the screen and consumes the event. For example, down at (100,200)
	 * and up at (180,230) gives dx 80 and dy 30, so the screen closes; all other events pass
	 * through.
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
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {			
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
	@Override
	protected void onRestart() {
		// Redraws the address row from the static mapdata when returning from another screen, and
		// clears the phone and address text when none is set.
		if(mapdata!=null){
			txt_names.setText(mapdata.get("name"));
			txt_phone.setText(mapdata.get("phone"));
			txt_addressee.setText(mapdata.get("address").replace("^", ""));
		}else{
			txt_names.setText("请添加配送地址");
			txt_phone.setText("");
			txt_addressee.setText("");
		}
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
		// Dismisses a still-showing load dialog so it is not left attached to the destroyed
		// activity's window.
		if ((MyLoadDialog != null) && MyLoadDialog.isShowing()) {
			MyLoadDialog.dismiss();
		}
		super.onDestroy();
	}
}
