/*
 * Lets the member top up the account balance, either with a typed amount or with one of six preset
 * amounts, paid through WeChat (the default) or Alipay. Both entry paths set zongprice and call
 * getQinZhi, which posts the amount and the method to create a recharge. Its Handler then starts
 * the chosen payment helper with the rechargeid that comes back. When the activity restarts after
 * the payment screen, onRestart checks the shared orderid flag to credit the cached balance and
 * close the page. A rightward swipe also closes it.
 */
package com.dralabex.ifragme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.payzhifubao.PayZhiFuBaoRecharge;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.example.waywardpoint.wxapi.PayWeiXinZhiFu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tool.HttpUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 	充值页面
 */
public class MyAccountRechargeActivity extends Activity {
	private Dialog MyLoadDialog;
	private PayWeiXinZhiFu pf;
	/**
	 * 充值金额
	 */
	private float zongprice;
	/**
	 * 充值方式
	 */
	private String fangshi="2";
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccountrecharge);
		((TextView)findViewById(R.id.txt_titiles)).setText("充值");
		// Clears the shared result flag on entry, so onRestart credits only after the flag becomes
		// 0 again.
		MainGuideActivity.mga.orderid=-1;
		((ImageView) findViewById(R.id.image_returns)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		final ImageView txt_weixin = (ImageView) findViewById(R.id.txt_weixin);
		final ImageView txt_zhifubao = (ImageView) findViewById(R.id.txt_zhifubao);
		/**
		 * 选择微信支付
		 */
		findViewById(R.id.rel_i1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The two images act as a radio pair: the chosen method gets select_2_2 and the
				// other gets select_2.
				txt_weixin.setImageResource(R.drawable.select_2_2);
				txt_zhifubao.setImageResource(R.drawable.select_2);
				fangshi="2";
			}
		});
		/**
		 * 选择支付宝
		 */
		findViewById(R.id.rel_i2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txt_weixin.setImageResource(R.drawable.select_2);
				txt_zhifubao.setImageResource(R.drawable.select_2_2);
				fangshi = "1";
			}
		});
		final EditText edi_rehchar = (EditText) findViewById(R.id.edi_rehchar);
		edi_rehchar.setMaxLines(9);
		// 立即支付
		findViewById(R.id.txt_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty field leaves zongprice at its previous value, 0 at first, which then
				// fails the 10-yuan minimum; a lone decimal point counts as 0.
				if (edi_rehchar.getText().toString().trim().length() != 0) {
					try {
						zongprice = Float.parseFloat(edi_rehchar.getText().toString().trim());
					} catch (NumberFormatException e) {
						zongprice = 0;
					}
				}
				//四舍五入保留两位小数
				BigDecimal b = new  BigDecimal(zongprice);  
				zongprice = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue(); 
				if(zongprice<10){
					Toast.makeText(getApplicationContext(), "充值金额不能少于10元", Toast.LENGTH_SHORT).show();
				}else {
					getQinZhi();
				}
			}
		});
		findViewById(R.id.txt_account1).setOnClickListener(new MyClickAccountre());
		findViewById(R.id.txt_account2).setOnClickListener(new MyClickAccountre());
		findViewById(R.id.txt_account3).setOnClickListener(new MyClickAccountre());
		findViewById(R.id.txt_account4).setOnClickListener(new MyClickAccountre());
		findViewById(R.id.txt_account5).setOnClickListener(new MyClickAccountre());
		findViewById(R.id.txt_account6).setOnClickListener(new MyClickAccountre());
	}
	class MyClickAccountre implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			String strzongprice = ((TextView)arg0).getText().toString();
			// Drops the last character of the button label before parsing, so a label "100元" gives
			// 100; this path skips both the rounding and the 10-yuan check.
			zongprice = Float.parseFloat(strzongprice.substring(0, strzongprice.length()-1));
			getQinZhi();
		}
		
	}
	/**
	 * 请求支付
	 */
	@SuppressLint("HandlerLeak")
	private void getQinZhi() {
		// Created on the main thread, so the toasts and the payment calls run there.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					String returnjson = msg.obj.toString();
					Log.e("logss", returnjson);
					// "exception" is the transport's failure marker, not JSON.
					if(returnjson.equals("exception")){
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					Gson gson = new Gson();
					Map<String, String> mapdata = gson.fromJson(returnjson, new TypeToken<Map<String, String>>(){}.getType());
					// Any non-empty error text from the server is shown and stops the payment; a
					// response without an error key throws and ends in the generic error toast.
					if(mapdata.get("error").length()!=0){
						Toast.makeText(getApplicationContext(), mapdata.get("error"), Toast.LENGTH_SHORT).show();
						return ;
					}
					if (fangshi.equals("1")) {//支付宝支付
						PayZhiFuBaoRecharge pzfb = new PayZhiFuBaoRecharge(MyAccountRechargeActivity.this);
						// The amount is passed as the float's string form, so 50 becomes "50.0",
						// while the request itself sent "50.00".
						pzfb.pay(mapdata.get("rechargeid"), new StringBuilder().append(zongprice).toString());
					}else if (fangshi.equals("2")) {//微信支付
						// Every WeChat payment passes the new rechargeid and amount.
						if (pf == null) {
							pf = new PayWeiXinZhiFu(MyAccountRechargeActivity.this);
						}
						pf.PayWeiXinOrder(MyLoadDialog, mapdata.get("rechargeid"), new StringBuilder().append(zongprice).toString());
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("payway", fangshi);
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		DecimalFormat fnum = new DecimalFormat("##0.00");
		// Formats the amount to two decimals, so 10.5 is sent as "10.50".
		parms.put("rechargenum", fnum.format(zongprice));
		HttpUtils.sendPostMessage(parms, new StringBuilder().append(HttpUtils.path).append("trade/add").toString(), handler, MyAccountRechargeActivity.this);
		
	}
	float x1,y1,x2,y2;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = ev.getX();
			y1 = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			x2 = ev.getX();
			y2 = ev.getY();
			// A rightward drag of more than 50 pixels with vertical drift under 50 finishes the
			// page and consumes the event; other touches pass through to the views.
			if (x2 - x1 > 50 && (y1 - y2 < 50) && (y2 - y1 < 50)) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void onRestart() {
		// Runs when the user returns from the payment screen; orderid==0 is read as success, so
		// the cached balance is raised by zongprice, orderid is reset to -1 so a later restart
		// does not apply it again, and the page closes.
		if (MainGuideActivity.mga.orderid==0) {
			DecimalFormat fnum = new DecimalFormat("##0.00");
			// Parses the cached balance, adds the amount and formats the sum again, so "20.50"
			// plus 50 gives "70.50".
			String blancezong = fnum.format(Float.parseFloat(MainGuideActivity.mga.maplogin.get("balance"))+zongprice);
			MainGuideActivity.mga.maplogin.put("balance", blancezong);
			Toast.makeText(getApplicationContext(), "充值成功", Toast.LENGTH_SHORT).show();
			MainGuideActivity.mga.orderid=-1;
			finish();
		}
		super.onRestart();
	}
}
