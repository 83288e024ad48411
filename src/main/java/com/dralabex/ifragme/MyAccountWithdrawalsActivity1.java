/*
 * Runs a withdrawal screen: it loads the member's bound payout accounts, lets the user pick one
 * and an amount, checks the pay password and then files the withdrawal. Every request goes out
 * through HttpUtils with a Handler whose handleMessage parses the JSON reply and updates the
 * views. The flow is getLoadDate on create and restart, then getZhiPwd after the password pad,
 * then gettiXianDate only if the password is accepted. The fields fangshi and zongprice carry the
 * chosen channel and amount between these steps, and the cached login map in MainGuideActivity.mga
 * supplies balance, member id and the pay-password flag.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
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
import com.braberia.WpPayPassword;
import com.tool.HttpUtils;
import com.tool.MD5;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class MyAccountWithdrawalsActivity1 extends Activity {
	
	/**
	 * Static, so the "1" or "2" set just before opening MyAccountWithdrawalsActivity2 can be read
	 * without an instance and stays set after this activity finishes.
	 */
	public static String paytype="";
	private Gson gson = new Gson();
	private Dialog MyLoadDialog;
	private WpPayPassword wpp;
	/**
	 * Shared by the typed-amount path, the preset buttons and gettiXianDate, which sends it and
	 * subtracts it from the cached balance.
	 */
	private float zongprice;//提现金额
	/**
	 * Empty until a channel row is tapped. Both submit paths refuse to go on while it is empty. It
	 * is sent as payway.
	 */
	private String fangshi="";//支付方式
	/**
	 * Starts disabled and is enabled only when the account query returns an entry whose paytype is
	 * not "1".
	 */
	private LinearLayout rel_i1;//选择微信
	private LinearLayout rel_i2;//选择支付宝
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccountrecharge);
		
		((TextView)findViewById(R.id.txt_titiles)).setText("提现");
		
		// Resets a field on the shared MainGuideActivity instance each time this screen is
		// created.
		MainGuideActivity.mga.orderid = -1;
		
		//返回事件
		((ImageView)findViewById(R.id.image_returns)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
			}
		});
		
		//记录事件
		final TextView txt_gong=(TextView)findViewById(R.id.txt_gong);
		txt_gong.setVisibility(View.VISIBLE);
		txt_gong.setText("提现记录");
		txt_gong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(MyAccountWithdrawalsActivity1.this,MyAccountListWithdrawalsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
			}
		});
		
		((TextView)findViewById(R.id.txt_weixins)).setText("未绑定微信帐号");
		((TextView)findViewById(R.id.txt_zhifubaos)).setText("未绑定支付宝账号");
		((TextView)findViewById(R.id.txt_tixianfangs)).setText("提现方式");
		
		final ImageView txt_weixin=(ImageView)findViewById(R.id.txt_weixin);
		final ImageView txt_zhifubao=(ImageView)findViewById(R.id.txt_zhifubao);
		txt_weixin.setImageResource(R.drawable.select_2);

		rel_i1=(LinearLayout)findViewById(R.id.rel_i1);
		// Disabled until getLoadDate finds a bound account, so no channel can be picked for an
		// unbound account.
		rel_i1.setEnabled(false);
		findViewById(R.id.rel_i1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txt_weixin.setImageResource(R.drawable.select_2_2);
				txt_zhifubao.setImageResource(R.drawable.select_2);
				fangshi="2";
			}
		});
		
		rel_i2=(LinearLayout)findViewById(R.id.rel_i2);
		rel_i2.setEnabled(false);
		rel_i2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txt_weixin.setImageResource(R.drawable.select_2);
				txt_zhifubao.setImageResource(R.drawable.select_2_2);
				fangshi="1";
			}
		});
		

		wpp = new WpPayPassword(this);
		
		final EditText edi_rehchar=(EditText)findViewById(R.id.edi_rehchar);
		edi_rehchar.setHint("请输入提现金额");
		
		//提交提现
		findViewById(R.id.txt_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Checked first, so the amount is not parsed until a channel is chosen.
				if(fangshi.length()==0){
					Toast.makeText(getApplicationContext(), "请先选择或绑定微信、支付宝账号", Toast.LENGTH_SHORT).show();
				}else{
					zongprice=0;
					// A blank field leaves the amount at 0, which then fails the 50 minimum below.
					if(edi_rehchar.getText().toString().trim().length()!=0){
						try {
							zongprice=Float.parseFloat(edi_rehchar.getText().toString().trim());
						} catch (NumberFormatException e) {
							// Input such as a lone "." cannot be parsed and becomes 0, so the user
							// sees the minimum-amount message.
							zongprice=0; //只有小数点时
						}
					}
					//保留小数四舍五入
					BigDecimal b = new BigDecimal(zongprice);  
					// Rounds half up to two decimals before the checks. For example, input
					// "123.456" becomes 123.46, and that rounded value is what is compared, sent
					// and later subtracted from the balance.
					zongprice=b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(); 
					if (zongprice<50) {
						Toast.makeText(getApplicationContext(), "提现金额不能少于50元", Toast.LENGTH_SHORT).show();
						
					}else if (zongprice>Float.parseFloat(MainGuideActivity.mga.maplogin.get("balance"))) {
						Toast.makeText(getApplicationContext(), "可提现金额不足", Toast.LENGTH_SHORT).show();
					}else if (MainGuideActivity.mga.maplogin.get("issetpaypassword").equals("false")) {
						Intent intent=new Intent(MyAccountWithdrawalsActivity1.this,PayPasswordSetActivity.class);
						intent.putExtra("strtype", new String[]{"设置支付密码","",""});
						startActivity(intent);
						overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
						Toast.makeText(getApplicationContext(), "请先设置支付密码", Toast.LENGTH_SHORT).show();
					}else{
						//支付方式，输入支付密码
						wpp.ShowPayPwd(getWindow().getDecorView(),new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The password pad hands the entered password over as the clicked
								// view's tag.
								String pwd = (String) v.getTag();
								//验证支付密码
								getZhiPwd(pwd);
							}
						},"输入支付密码");
					}
				}
				
				
			}

			
		});
		
		
		findViewById(R.id.vi_ketixian).setVisibility(View.VISIBLE);
		findViewById(R.id.txt_ketixian).setVisibility(View.VISIBLE);
		
		//防止空指针异常
		if (MainGuideActivity.mga.maplogin.get("balance")==null) {
			// Puts "0" in place of a missing balance so that the label and the Float.parseFloat
			// checks have a value.
			MainGuideActivity.mga.maplogin.put("balance", "0");
		}
		
		((TextView)findViewById(R.id.txt_ticong)).setText("提现");
		
		String jin="可提现金额："+MainGuideActivity.mga.maplogin.get("balance")+"元   ";
		SpannableString msp = new SpannableString(jin+"（提现金额不能少于50元）");
		// Colours the 13 characters after the balance text, which is exactly the length of the
		// parenthesised minimum-amount note appended to it.
		msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.reds)), jin.length(), jin.length()+13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		((TextView)findViewById(R.id.txt_ketixian)).setText(msp);
		
		((TextView)findViewById(R.id.txt_account1)).setText("50元");
		((TextView)findViewById(R.id.txt_account2)).setText("100元");
		((TextView)findViewById(R.id.txt_account3)).setText("200元");
		((TextView)findViewById(R.id.txt_account4)).setText("300元");
		((TextView)findViewById(R.id.txt_account5)).setText("400元");
		((TextView)findViewById(R.id.txt_account6)).setText("500元");

		// Each preset button gets its own listener instance. The listener reads the amount back
		// from the button's label.
		findViewById(R.id.txt_account1).setOnClickListener(new MyClickAccountre());
		findViewById(R.id.txt_account2).setOnClickListener(new MyClickAccountre());
		findViewById(R.id.txt_account3).setOnClickListener(new MyClickAccountre());
		findViewById(R.id.txt_account4).setOnClickListener(new MyClickAccountre());
		findViewById(R.id.txt_account5).setOnClickListener(new MyClickAccountre());
		findViewById(R.id.txt_account6).setOnClickListener(new MyClickAccountre());
		
		final TextView txt_sheweixins=(TextView)findViewById(R.id.txt_sheweixins);//设置微信
		txt_sheweixins.setVisibility(View.VISIBLE);
		final TextView txt_shezhifubao=(TextView)findViewById(R.id.txt_shezhifubao);//设置支付宝
		txt_shezhifubao.setVisibility(View.VISIBLE);
		txt_shezhifubao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "1" marks the Alipay binding, matching the payway code sent in gettiXianDate.
				paytype="1";
				Intent intent=new Intent(MyAccountWithdrawalsActivity1.this,MyAccountWithdrawalsActivity2.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
			}
		});
		txt_sheweixins.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paytype="2";
				Intent intent=new Intent(MyAccountWithdrawalsActivity1.this,MyAccountWithdrawalsActivity2.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
			}
		});
		
		
		// Runs after every view and listener is set up, because the reply handler writes into the
		// account labels and the two channel rows.
		getLoadDate();
	}
	
	/*
	 * 查询提现账号
	 */
	private void getLoadDate() {
		// Every request stores its dialog in the one MyLoadDialog field, and the matching handler
		// dismisses it.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this,null);
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {

					if (MyLoadDialog != null)
						MyLoadDialog.dismiss();
					String json = (String) msg.obj;
					Log.e("jsontt", json);
					// The reply is a plain string in msg.obj, and the literal "exception" is
					// treated as a failed request.
					if (json.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
					} else {
						// Expects an object with an error string and a data list of maps, each
						// with paytype and account. An empty error means success.
						ListCommodity<Map<String, String>> mapdata = gson.fromJson(json,new TypeToken<ListCommodity<Map<String, String>>>() {}.getType());
						if (mapdata.error.length() == 0) {
							for (int i=0;i<mapdata.data.size();i++) {
								Log.e("jsontt", mapdata.data.get(i).toString());
								// Fills the label and enables the row for each entry. Paytype "1"
								// goes to the Alipay row and any other value goes to the WeChat
								// row, so a later entry of the same kind overwrites the earlier
								// one.
								if (mapdata.data.get(i).get("paytype").equals("1")) {
									((TextView)findViewById(R.id.txt_zhifubaos)).setText(mapdata.data.get(i).get("account"));
									rel_i2.setEnabled(true);
								}else{
									((TextView)findViewById(R.id.txt_weixins)).setText(mapdata.data.get(i).get("account"));
									rel_i1.setEnabled(true);
								}
							}
						} else {
							Toast.makeText(getApplicationContext(), mapdata.error,Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions,Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}

		};

		Map<String, String> parms = new HashMap<String, String>();
		parms.put("member_id", MainGuideActivity.mga.maplogin.get("memberid"));

		HttpUtils.sendGetMessage(parms, HttpUtils.path + "bindbank/get",handler,MyAccountWithdrawalsActivity1.this);

	}
	
	/*
	 * 提交提现
	 */
	private void gettiXianDate(){
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this,"正在提交申请，请稍等...");
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {

					if (MyLoadDialog != null)
						MyLoadDialog.dismiss();
					String json = (String) msg.obj;
					if (json.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
					} else {
						Map<String, String> mapdata = gson.fromJson(json,new TypeToken<Map<String, String>>() {}.getType());
						// A reply with an empty error means the withdrawal was accepted. Any other
						// error text is shown as it is.
						if (mapdata.get("error").length() == 0) {
							//提现金额
							MainGuideActivity.mga.maplogin.put("balance", Float.parseFloat(MainGuideActivity.mga.maplogin.get("balance"))-zongprice+"");
							
							String jin="可提现金额："+MainGuideActivity.mga.maplogin.get("balance")+"元   ";
							SpannableString msp = new SpannableString(jin+"（提现金额不能少于50元）");
							msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.reds)), jin.length(), jin.length()+13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
							((TextView)findViewById(R.id.txt_ketixian)).setText(msp);
							Toast.makeText(getApplicationContext(), "提现申请成功",Toast.LENGTH_SHORT).show();
							//跳转到提现记录，并结束当前页面
							Intent intent=new Intent(MyAccountWithdrawalsActivity1.this,MyAccountListWithdrawalsActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
							// Finishes after opening the record list, so Back from that list does
							// not return to this form.
							finish();
						} else {
							Toast.makeText(getApplicationContext(), mapdata.get("error"),Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions,Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}

		};

		Map<String, String> parms = new HashMap<String, String>();
		// Uses the code chosen by the row click: 1 for Alipay, 2 for WeChat.
		parms.put("payway", fangshi);//支付方式1是支付宝，2是微信
		parms.put("userid", MainGuideActivity.mga.maplogin.get("memberid"));
		// Formats to two decimals with at least one integer digit, so 50.0 is sent as "50.00" and
		// 0.5 as "0.50".
		DecimalFormat fnum = new DecimalFormat("##0.00");
		parms.put("trademoney",fnum.format(zongprice));
		Log.e("parms@",parms.toString());
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "withdraw/add",mHandler,MyAccountWithdrawalsActivity1.this);

	}

	/*
	 * 支付密码
	 */
	private void getZhiPwd(String pwd) {
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this,"正在验证密码...");
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The dialog and the password pad are closed first, whatever the outcome, so a
					// wrong password needs a fresh submit to try again.
					MyLoadDialog.dismiss();
					wpp.ClosePayPwd();
					String returnjson = msg.obj.toString();
					if (returnjson.equals("exception")) {
						Toast.makeText(getApplicationContext(),R.string.exception, Toast.LENGTH_SHORT).show();
					} else {
						Map<String, String> mapdata = gson.fromJson(returnjson,new TypeToken<Map<String, String>>() {}.getType());
						if (mapdata.get("error").length() == 0) {

							// A status of "false" means the password did not match. Any other
							// status goes on to file the withdrawal with the current fangshi and
							// zongprice.
							if (mapdata.get("status").equals("false")) {
								Toast.makeText(getApplicationContext(),
										"支付密码错误", Toast.LENGTH_SHORT).show();
							} else {
								//提交提现
								gettiXianDate();
							}
						} else {
							Toast.makeText(getApplicationContext(),mapdata.get("error"), Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}

		};

		Map<String, String> parms = new HashMap<String, String>();
		// Only the MD5.md5crypt result of the password is sent, never the plain text.
		parms.put("paypassword", MD5.md5crypt(pwd));
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "member/paypassword/check",handler,MyAccountWithdrawalsActivity1.this);

	}
	
	
	/**
	 * Touch coordinates kept from ACTION_DOWN until ACTION_UP to detect a swipe.
	 */
	float x1;
	float y1;
	float x2;
	float y2;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			x1=event.getX();
			y1=event.getY();
		}
		if (event.getAction()==MotionEvent.ACTION_UP) {
			x2=event.getX();
			y2=event.getY();
			
			// Treats a rightward move of more than 50 px with less than 50 px vertical drift as a
			// back gesture. For example, down at (100,300) and up at (180,320) gives dx 80 and dy
			// 20, so the screen closes. Returning true keeps that ACTION_UP from reaching the
			// child views.
			if (x2-x1>50 && y1-y2<50 && y2-y1<50) {
				finish();
				overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	protected void onRestart() {
		// Reloads the bound accounts when the user comes back, for example from the binding
		// screen, so new bindings enable their rows.
		getLoadDate();
		super.onRestart();
	}

	/**
	 * Handles the preset amount buttons. The path is the same as the typed submit, except that no
	 * parsing or 50 minimum check is needed because every preset is at least 50.
	 */
	class MyClickAccountre implements OnClickListener {

		@Override
		public void onClick(View v) {
			if(fangshi.length()==0){
				Toast.makeText(getApplicationContext(), "请先选择或绑定微信、支付宝账号", Toast.LENGTH_SHORT).show();
			}else{
				String strzongprice = ((TextView)v).getText().toString();
				// Drops the last character (the currency unit) from the label, so "200元" becomes
				// 200.0.
				zongprice=Float.parseFloat(strzongprice.substring(0, strzongprice.length()-1));

				if(zongprice>Float.parseFloat(MainGuideActivity.mga.maplogin.get("balance"))){
					Toast.makeText(getApplicationContext(), "可提现金额不足", Toast.LENGTH_SHORT).show();
				}else if (MainGuideActivity.mga.maplogin.get("issetpaypassword").equals("false")) {
					Intent intent=new Intent(MyAccountWithdrawalsActivity1.this,PayPasswordSetActivity.class);
					intent.putExtra("strtype", new String[]{"设置支付密码","",""});
					startActivity(intent);
					overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
					Toast.makeText(getApplicationContext(), "请先设置支付密码", Toast.LENGTH_SHORT).show();
				}else{
					//支付方式，输入支付密码
					wpp.ShowPayPwd(getWindow().getDecorView(),new OnClickListener() {
						@Override
						public void onClick(View v) {
							String pwd = (String) v.getTag();
							//验证支付密码
							getZhiPwd(pwd);
						}
					},"输入支付密码");
				}
			}
		}
	}
	
}
