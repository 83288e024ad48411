/*
 * Lets the user pay for the order passed in through the maporder extra, with the chosen pay way
 * held in fangshi as a code string. The pay button either runs the balance check and password
 * prompt or goes straight to getQinZhi. getQinZhi posts the trade/add request and, on a reply with
 * an empty error, hands the returned rechargeid to the matching payment helper or opens
 * OrderSuccessActivity. The shared MainGuideActivity.mga object carries the logged-in member map
 * and the orderid flag: onCreate sets the flag to -1, and onRestart redirects to the success page
 * once it reads 0. getLoadDate reloads the cached balance at start and on every restart, and
 * onActivityResult reports the UnionPay plug-in's result.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.payzhifubao.PayZhiFuBao;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.example.waywardpoint.wxapi.PayWeiXinZhiFu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.braberia.WpPayPassword;
import com.tool.HttpUtils;
import com.tool.MD5;
import com.tool.RSAUtil;
import com.unionpay.UPPayAssistEx;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付页面
 */
public class OrderPayActivity extends Activity {
	/**
	 * onCreate replaces this empty map with the maporder extra; the code reads its strprice,
	 * ordernumber, orderid and state entries.
	 */
	public Map<String, String> maporder = new HashMap<String, String>();
	// 支付方式
	private String fangshi = "2";
	// 充值 之后余额
	private float chaprice = 0;

	/**
	 * Shared by both response handlers to turn each JSON reply into a flat string-to-string map.
	 */
	private Gson gson = new Gson();
	/**
	 * Created on the first fangshi "2" payment and reused on later attempts from this page.
	 */
	private PayWeiXinZhiFu pf;

	/**
	 * Only getYuEr assigns this; it holds the six-digit password dialog built there.
	 */
	private Dialog MyDialog;
	/**
	 * Holds whichever progress or confirm dialog was shown last; each new assignment replaces the
	 * reference, and the response handler, onRestart and onDestroy dismiss only that latest one.
	 */
	private Dialog MyLoadDialog;

	/**
	 * Password pad for balance payments; its click callback receives the entered digits as the
	 * clicked view's tag, and the response handler closes it when the server returns an error.
	 */
	private WpPayPassword wpp;

	/**
	 * The same value goes to UPPayAssistEx.startPay and to RSAUtil.verify when the signed result
	 * is checked.
	 */
	private String mode = "00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderpay);
		// Resets the shared completion flag so that a 0 left over from an earlier order cannot
		// trigger the redirect in onRestart.
		MainGuideActivity.mga.orderid = -1;
		// Unchecked cast: the caller must put a serializable Map<String, String> under this key.
		// If the extra is absent, maporder becomes null and the lookups below throw.
		maporder = (Map<String, String>) getIntent().getSerializableExtra(
				"maporder");
		((TextView) findViewById(R.id.txt_titiles)).setText("订单支付");

		((ImageView) findViewById(R.id.image_returns))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a state entry, going back also opens MyOrderFormActivity with
						// selectindex 1 before finishing; with one, the page only finishes.
						if (maporder.get("state") == null) {
							Intent intent = new Intent(OrderPayActivity.this,
									MyOrderFormActivity.class);
							intent.putExtra("selectindex", 1);
							startActivity(intent);
						}
						finish();
						overridePendingTransition(R.anim.push_in_right,
								R.anim.push_in_left);
					}
				});
		final ImageView txt_weixin = (ImageView) findViewById(R.id.txt_weixin);
		final ImageView txt_zhifubao = (ImageView) findViewById(R.id.txt_zhifubao);
		final ImageView txt_yuer = (ImageView) findViewById(R.id.txt_yuer);
		final ImageView txt_yinlian = (ImageView) findViewById(R.id.txt_yinlian);

		// 微信点击事件
		findViewById(R.id.rel_i1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row handler marks its own icon as selected and resets the other three, so
				// only one pay way appears chosen.
				txt_weixin.setImageResource(R.drawable.select_2_2);
				txt_yuer.setImageResource(R.drawable.select_2);
				txt_yinlian.setImageResource(R.drawable.select_2);
				txt_zhifubao.setImageResource(R.drawable.select_2);
				// This is the same code as the field's initial value, so paying without tapping
				// any row takes this path.
				fangshi = "2";
				// Hides txt_y and clears chaprice. The balance and UnionPay rows leave both
				// untouched, because chaprice is recomputed on every balance payment.
				findViewById(R.id.txt_y).setVisibility(View.GONE);
				chaprice = 0;
			}
		});
		// 支付宝点击事件
		findViewById(R.id.rel_i2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_weixin.setImageResource(R.drawable.select_2);
				txt_yuer.setImageResource(R.drawable.select_2);
				txt_yinlian.setImageResource(R.drawable.select_2);
				txt_zhifubao.setImageResource(R.drawable.select_2_2);
				fangshi = "1";
				findViewById(R.id.txt_y).setVisibility(View.GONE);
				chaprice = 0;
			}
		});

		// 余额支付点击事件
		findViewById(R.id.rel_i3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_weixin.setImageResource(R.drawable.select_2);
				txt_yinlian.setImageResource(R.drawable.select_2);
				txt_zhifubao.setImageResource(R.drawable.select_2);
				txt_yuer.setImageResource(R.drawable.select_2_2);
				// With code "0", the next pay tap runs the local funds check and the password
				// prompt before any request is sent.
				fangshi = "0";
			}
		});

		// 银联点击事件
		findViewById(R.id.rel_i5).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_weixin.setImageResource(R.drawable.select_2);
				txt_zhifubao.setImageResource(R.drawable.select_2);
				txt_yuer.setImageResource(R.drawable.select_2);
				txt_yinlian.setImageResource(R.drawable.select_2_2);
				// Code "4" sends the trade reply's rechargeid to UPPayAssistEx.startPay.
				fangshi = "4";
			}
		});

		((TextView) findViewById(R.id.txt_price)).setText("\u00a5"
				+ maporder.get("strprice"));
		// Built once and reused by every pay attempt, so the response handler can close the same
		// pad.
		wpp = new WpPayPassword(OrderPayActivity.this);

		// 支付点击事件
		findViewById(R.id.txt_zhifsend).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only balance payment is checked locally; every other way goes straight
						// to the server request with a null password.
						if (fangshi.equals("0")) {
							// Both the cached balance and strprice must parse as floats, or this
							// throws inside the click handler. Example: a balance of 30.00 and a
							// price of 45.50 give -15.5, so the recharge prompt shows; a balance
							// of 50 gives 4.5, and the password step follows.
							chaprice = Float.parseFloat(MainGuideActivity.mga.maplogin
									.get("balance"))
									- Float.parseFloat(maporder
											.get("strprice"));
							if (chaprice < 0) {
								MyLoadDialog = MyProgressDialog
										.MyUpdateShowDialog(
												OrderPayActivity.this,
												"余额不足，确定充值吗？",
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														// Closes the prompt before opening the recharge
														// page; on returning, onRestart reloads the balance.
														MyLoadDialog.cancel();
														Intent intent = new Intent(
																OrderPayActivity.this,
																MyAccountRechargeActivity.class);
														startActivity(intent);
														overridePendingTransition(
																R.anim.push_out_right,
																R.anim.push_out_left);
													}
												}, false);
								MyLoadDialog.show();
							} else {
								// A member without a pay password is sent to set one first. No
								// payment request is made, so the user must tap pay again
								// afterwards.
								if (MainGuideActivity.mga.maplogin.get(
										"issetpaypassword").equals("false")
										&& fangshi.equals("0")) {
									Intent intent = new Intent(
											OrderPayActivity.this,
											PayPasswordSetActivity.class);
									intent.putExtra("strtype", new String[] {
											"设置支付密码", "", "" });
									startActivity(intent);
									overridePendingTransition(
											R.anim.push_out_right,
											R.anim.push_out_left);
									Toast.makeText(getApplicationContext(),
											"请先设置支付密码", 0).show();
								} else {
									wpp.ShowPayPwd(
											getWindow().getDecorView(),
											new OnClickListener() {
												@Override
												public void onClick(View v) {
													// The spinner stays up until the trade reply
													// arrives, and the response handler dismisses it
													// first thing.
													MyLoadDialog = MyProgressDialog
															.MyLoadShowDialog(
																	OrderPayActivity.this,
																	"正在验证密码...");
													// The pad hands over the raw digits as the view's
													// tag; getQinZhi hashes them with MD5 before they
													// are sent.
													String pwd = (String) v
															.getTag();
													getQinZhi(pwd);
												}
											}, "输入支付密码");
								}
							}
						} else {
							getQinZhi(null);
						}
					}
				});
		getLoadDate();
	}

	// 支付请求接口，信息返回 加载
	private void getQinZhi(final String pwd) {
		// Receives the trade/add reply passed to HttpUtils.sendPostMessage and runs on the thread
		// that created it. msg.obj is either the text "exception" or a JSON object whose empty
		// error field marks success.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					// Dismissed before anything else so the password-check spinner is cleared
					// whatever the reply is.
					if (MyLoadDialog != null)
						MyLoadDialog.dismiss();
					String returnjson = msg.obj.toString();
					Log.e("mapdata", returnjson);
					if (returnjson.equals("exception")) {
						Toast.makeText(getApplicationContext(),
								R.string.exception, 0).show();
					} else {
						Map<String, String> mapdata = gson
								.fromJson(
										returnjson,
										new TypeToken<Map<String, String>>() {
										}.getType());
						// An empty error string means the trade was accepted. A reply without an
						// error key throws here and ends in the catch with the generic message.
						if (mapdata.get("error").length() == 0) {
							// fangshi is read when the reply arrives, so changing rows while the
							// request is in flight changes which path runs.
							if (fangshi.equals("1")) {
								PayZhiFuBao pzfb = new PayZhiFuBao(
										OrderPayActivity.this);
								pzfb.pay("任性点", mapdata.get("rechargeid"),
										maporder.get("strprice"));
							} else if (fangshi.equals("2")) {
								MyLoadDialog = MyProgressDialog
										.MyLoadShowDialog(OrderPayActivity.this,
												"正在生成支付订单，请稍等....");
								// The helper is kept across attempts, so a second tap reuses the
								// same instance.
								if (pf == null) {
									pf = new PayWeiXinZhiFu(
											OrderPayActivity.this);
								}
								pf.PayWeiXinOrder(MyLoadDialog,
										mapdata.get("rechargeid"),
										maporder.get("strprice"));
							} else if (fangshi.equals("0")) {
								// For balance payment, a successful reply is treated as paid: the
								// success screen opens with the same order map and this page
								// closes.
								Intent intent = new Intent(
										OrderPayActivity.this,
										OrderSuccessActivity.class);
								intent.putExtra("maporder",
										(Serializable) maporder);
								startActivity(intent);
								finish();
								overridePendingTransition(
										R.anim.push_in_right,
										R.anim.push_in_left);
							} else if (fangshi.equals("4")) {
								// If the UnionPay plug-in is missing, the user is told to install
								// it and the installer is launched; the payment is not started, so
								// the user must tap pay again after installing.
								if (UPPayAssistEx
										.checkInstalled(OrderPayActivity.this)) {
									UPPayAssistEx
											.startPay(
													OrderPayActivity.this,
													null,
													null,
													mapdata.get("rechargeid"),
													mode);
								} else {
									Toast.makeText(getApplicationContext(),
											"请安装银联插件", 0).show();
									UPPayAssistEx
											.installUPPayPlugin(OrderPayActivity.this);
								}
							}
						} else {
							// On an error the password pad is closed, so a retry from the pay
							// button starts with a fresh entry.
							if (wpp != null)
								wpp.ClosePayPwd();
							Toast.makeText(getApplicationContext(),
									mapdata.get("error"), 0).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.exceptions, 0).show();
				}
				super.handleMessage(msg);
			}
		};

		// The pwd field is added only for balance payment, so the null password used by the other
		// ways is never hashed.
		Map<String, String> parms = new HashMap<String, String>();
		if (fangshi.equals("0"))
			parms.put("pwd", MD5.md5crypt(pwd));
		parms.put("payway", fangshi);
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		// The request's orderid parameter is filled from maporder's ordernumber entry.
		parms.put("orderid", maporder.get("ordernumber"));
		Log.e("zhi", "支付类型：" + fangshi + "用户："
				+ MainGuideActivity.mga.maplogin.get("memberid") + "订单id："
				+ maporder.get("orderid"));
		// 日志中不输出支付密码
		Map<String, String> logParms = new HashMap<String, String>(parms);
		// A copy is made so that removing pwd for logging leaves the map that is actually sent
		// unchanged.
		logParms.remove("pwd");
		Log.e("logss", logParms.toString());
		HttpUtils.sendPostMessage(parms,
				com.tool.HttpUtils.path + "trade/add", handler, this);
	}

	/**
	 * Builds a password dialog for balance payment. Its confirm handler rejects an empty entry and
	 * otherwise sends the raw text to getQinZhi with a spinner showing.
	 */
	private void getYuEr() {
		MyDialog = MyProgressDialog.MyShowDialog(OrderPayActivity.this,
				"余额支付密码", "确   定", "请输入六位数字密码", new OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText edi = (EditText) v.getTag();
						if (edi.length() == 0)
							Toast.makeText(getApplicationContext(), "密码不能为空",
									0).show();
						else {
							MyLoadDialog = MyProgressDialog.MyLoadShowDialog(
									OrderPayActivity.this, "正在验证密码...");
							getQinZhi(edi.getText().toString());
						}
					}
				});
		// The field is looked up after the dialog is created, so the hint, six-character limit and
		// input type apply to the field actually shown.
		EditText edi = (EditText) MyDialog.findViewById(R.id.edi_nin);
		edi.setHint("请确定六位数字密码");
		edi.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		// The number class combined with the password variation masks the digits as they are
		// typed.
		edi.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/**
	 * Touch coordinates kept from ACTION_DOWN to ACTION_UP of one gesture for the swipe-back
	 * check.
	 */
	float x1, x2, y1, y2;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = ev.getX();
			y1 = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			x2 = ev.getX();
			y2 = ev.getY();
			// A swipe right means more than 50 px to the right with less than 50 px of vertical
			// drift either way. Example: down at (100, 300) and up at (180, 330) give 80 and 30,
			// so the page closes and the up event is consumed.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				overridePendingTransition(R.anim.push_in_right,
						R.anim.push_in_left);
				return true;
			}
		}
		// All other events, including the down event of a closing swipe, reach the views normally.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Fetches member/info for the logged-in member and copies the returned balance into the shared
	 * login map, which the pay button's funds check reads.
	 */
	private void getLoadDate() {
		Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				try {
					String json = (String) msg.obj;
					if (json.equals("exception")) {
						Toast.makeText(getApplicationContext(),
								R.string.exception, 0).show();
					} else {
						Map<String, String> mapdata = gson
								.fromJson(
										json,
										new TypeToken<Map<String, String>>() {
										}.getType());
						if (mapdata.get("error").length() == 0) {

							// The balance is overwritten only when the login map already holds
							// one, so a map without that key stays without it.
							if (MainGuideActivity.mga.maplogin.get("balance") != null)
								MainGuideActivity.mga.maplogin.put("balance",
										mapdata.get("balance"));
						} else
							Toast.makeText(getApplicationContext(),
									mapdata.get("error"), 0).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.exceptions, 0).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		HttpUtils.sendGetMessage(parms,
				com.tool.HttpUtils.path + "member/info", mHandler, this);
	}

	@Override
	protected void onRestart() {
		// When the shared flag reads 0 on return, as OrderSuccessActivity sets it, the success
		// screen opens for this order and this page finishes.
		if (MainGuideActivity.mga.orderid == 0) {
			Intent intent = new Intent(this,
					OrderSuccessActivity.class);
			intent.putExtra("maporder", (Serializable) maporder);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
		}
		// Clears any spinner left from a pay attempt, then reloads the balance, which a recharge
		// made meanwhile would have changed.
		if (MyLoadDialog != null)
			MyLoadDialog.dismiss();
		getLoadDate();
		super.onRestart();
	}

	/**
	 * 银联支付结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*************************************************
		 * 步骤2：通过Extra_data获取控件返回的支付结果 支付结果以字符串形式返回.
		 ************************************************/
		String msg = "";
		/*************************************************
		 * 步骤3：处理银联手机支付控件返回的支付结果
		 ************************************************/
		if (data == null) {
			// With no result intent, no dialog is shown.
			return;
		}
		String str = data.getExtras().getString("pay_result");
		// Result strings are compared ignoring case. Any other value leaves msg empty, and the
		// dialog is still shown with no text.
		if (str.equalsIgnoreCase("success")) {
			// 支付成功后，extra中如果存在result_data，取出校验
			if (data.hasExtra("result_data")) {
				String result = data.getExtras().getString("result_data");
				try {
					JSONObject resultJson = new JSONObject(result);
					String sign = resultJson.getString("sign");
					String dataOrg = resultJson.getString("data");
					boolean ret = RSAUtil.verify(dataOrg, sign, mode);
					if (ret) {
						msg = "支付成功！";
					} else {
						msg = "支付失败！";
					}
				} catch (JSONException e) {
				}
			}
			else
				msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail"))
			msg = "支付失败！";
		else if (str.equalsIgnoreCase("cancel"))// cancel
			msg = "用户取消了支付";
		AlertDialog.Builder builder = new AlertDialog.Builder(OrderPayActivity.this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);

		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog aa = builder.create();
		aa.show();
	}

	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still showing keeps its window from outliving the destroyed
		// activity.
		if (MyLoadDialog != null && MyLoadDialog.isShowing())
			MyLoadDialog.dismiss();
		super.onDestroy();
	}
}
