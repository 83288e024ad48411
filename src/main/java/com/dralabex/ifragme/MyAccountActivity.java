/*
 * Shows the signed-in member's account screen. It requests the balance from the member/info
 * endpoint, with a progress bar standing in for the balance until the reply arrives, and each row
 * opens the recharge, withdrawal, balance-detail or pay-password screen. Login data is read from
 * the shared maplogin map on MainGuideActivity.mga, and the new balance is written back into it,
 * so that map must hold memberid and issetpaypassword before this screen starts. getLoadDate runs
 * in onCreate and again in every onRestart, so the balance is fetched again after returning from a
 * sub-screen. A rightward swipe anywhere closes the screen.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyRadioButton;
import com.braberia.WpPayPassword;
import com.tool.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的账户
 * 
 */
public class MyAccountActivity extends Activity{

	/**
	 * Static list shared across the app; this screen only clears it, once on each restart.
	 */
	public static List<Activity> lisconext = new ArrayList<Activity>();
	
	private ProgressBar pr_bar;	// 后台加载请求数据

	float x1, x2, y1, y2;// 手势的坐标
	
	private Dialog MyLoadDialog;	// 提示弹出框
	private TextView txt_balance,txt_typeupdates;
	private WpPayPassword wppd,newwpp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount);
		
		TextView txt_titiles = (TextView) findViewById(R.id.txt_titiles);
		txt_titiles.setText("我的账户");
		
		ImageView iv_re = (ImageView) findViewById(R.id.image_returns);
		iv_re.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		
		pr_bar = (ProgressBar) findViewById(R.id.pr_bar);
		txt_balance = (TextView) findViewById(R.id.txt_balance);
		
		MyRadioButton mrb_recharge = (MyRadioButton) findViewById(R.id.txt_recharge);
		mrb_recharge.setSelectIco(R.drawable.payment_4, 35,35);
		MyRadioButton mrb_tixian=(MyRadioButton) findViewById(R.id.txt_tixian);
		mrb_tixian.setSelectIco(R.drawable.payment_5, 35,35);
		
		findViewById(R.id.lin_recharge).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccountActivity.this,MyAccountRechargeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});
		
		//提现
		findViewById(R.id.lin_tixian).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccountActivity.this,MyAccountWithdrawalsActivity1.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});
		
		txt_typeupdates = (TextView) findViewById(R.id.txt_typeupdates);
		// The flag is stored as the string "false", not as a boolean, and the hint is shown only
		// while no pay password is set.
		if (MainGuideActivity.mga.maplogin.get("issetpaypassword").equals("false")) {
			txt_typeupdates.setVisibility(View.VISIBLE);
		}
		
		//余额明细
		findViewById(R.id.rel_i1).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccountActivity.this,MyAccountBalanceActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});
		
		wppd=new WpPayPassword(this);
		findViewById(R.id.rel_i2).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The flag is checked at click time, not in onCreate, so a password set on another
				// screen is picked up. Without one, the setup screen opens with a title and two
				// empty strings in strtype; otherwise the existing password screen opens.
				if (MainGuideActivity.mga.maplogin.get("issetpaypassword").equals("false")) {
					Intent intent = new Intent(MyAccountActivity.this,PayPasswordSetActivity.class);
					intent.putExtra("strtype", new String[]{"设置支付密码","",""});
					startActivity(intent);
					overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);	
					
				}else {
					Intent intent = new Intent(MyAccountActivity.this, PayPasswordActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);	
				}	
			}
		});
		
		getLoadDate();
	}
	
	
	private void getLoadDate() {
		final Gson gson = new Gson();
		// Created without a Looper, so it binds to the calling thread's queue; getLoadDate runs
		// from lifecycle callbacks, so handleMessage runs on the UI thread and may touch views.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					String str = (String) msg.obj;
					// Visibility is restored before any parsing, so the spinner stops on every
					// outcome, including the literal "exception" reply and parse failures.
					txt_balance.setVisibility(View.VISIBLE);
					pr_bar.setVisibility(View.GONE);
					if (str.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					Map<String, String> mapdata = gson.fromJson(str,
							new TypeToken<Map<String, String>>() {
							}.getType());

					// An empty error string means success. A reply without an error key makes get
					// return null, and the exception that follows is caught below with the generic
					// toast.
					if (mapdata.get("error").length() == 0) {
						// The label and the cached balance change only when the reply holds a
						// balance.
						if (mapdata.get("balance")!=null){
							txt_balance.setText(mapdata.get("balance") + "元");
							MainGuideActivity.mga.maplogin.put("balance", mapdata.get("balance"));
						}
					
					} else {
						Toast.makeText(getApplicationContext(), mapdata.get("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		// INVISIBLE rather than GONE, so the label keeps its place in the layout while the spinner
		// shows.
		txt_balance.setVisibility(View.INVISIBLE);
		pr_bar.setVisibility(View.VISIBLE);
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "member/info",
				mHandler, this);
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
			// A back swipe needs more than 50 px of rightward travel with under 50 px of vertical
			// drift either way. For example, down at (100,200) and up at (180,230) gives dx 80 and
			// dy 30, which closes the screen. Returning true keeps this up event from reaching
			// child views.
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
	protected void onRestart() {
		if (MainGuideActivity.mga.maplogin.get("issetpaypassword").equals("false")) {
			txt_typeupdates.setVisibility(View.VISIBLE);
		}
		
		getLoadDate();
		// Emptied each time this screen comes back to the front.
		lisconext.clear();
		// Together with the check above, this makes the hint follow the current flag: shown while
		// it is "false", hidden otherwise.
		if (!MainGuideActivity.mga.maplogin.get("issetpaypassword").equals("false")) {
			txt_typeupdates.setVisibility(View.GONE);
		}
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		if (MyLoadDialog != null && MyLoadDialog.isShowing()) {
			MyLoadDialog.dismiss();
		}
		super.onDestroy();
	}
	
}
