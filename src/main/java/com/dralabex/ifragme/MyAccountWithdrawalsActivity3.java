/*
 * Collects a withdrawal account and name and submits them with the captcha from the previous
 * screen to bindbank/bind. The static MyAccountWithdrawalsActivity1.paytype is shared state: "1"
 * selects Alipay hints and checks and any other value WeChat ones, it is sent with the request and
 * it is cleared to "" after a successful bind. A rightward swipe closes the screen, and onRestart
 * refreshes the cached balance from member/info when MainGuideActivity.mga.orderid is 0.
 */
package com.dralabex.ifragme;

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

import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.braberia.WpPayPassword;
import com.tool.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class MyAccountWithdrawalsActivity3 extends Activity {
	private EditText edi_phone;
	private TextView txt_typeupdates;
	private Dialog MyLoadDialog;
	private EditText edi_name;
	private String captcha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccountwithdrawals3);
		// Holds the code entered in MyAccountWithdrawalsActivity2; it is null when that extra is
		// absent.
		captcha = (String) getIntent().getSerializableExtra("captcha");
		((TextView) findViewById(R.id.txt_titiles)).setText("绑定提现账号");
		((ImageView) findViewById(R.id.image_returns))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						finish();
						overridePendingTransition(R.anim.push_in_right,
								R.anim.push_in_left);
					}
				});
		edi_phone = (EditText) findViewById(R.id.edi_phone);
		edi_name = (EditText) findViewById(R.id.edi_name);
		// paytype must be set before this screen starts, since equals is called on it here and at
		// submit.
		if (MyAccountWithdrawalsActivity1.paytype.equals("1")) {
			edi_phone.setHint("请输入支付宝账号");
			edi_name.setHint("请输入姓名");
		} else {
			edi_phone.setHint("请输入微信账号");
			edi_name.setHint("请输入微信昵称");
		}
		findViewById(R.id.txt_tixianxin).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						if (MyAccountWithdrawalsActivity1.paytype.equals("1")) {
							// The account is checked before the name; the first empty field shows
							// its toast and stops the submit.
							if (edi_phone.length() == 0) {
								Toast.makeText(getApplicationContext(),
										"支付宝账号不能为空", Toast.LENGTH_SHORT).show();
								return;
							} else if (edi_name.length() == 0) {
								Toast.makeText(getApplicationContext(),
										"姓名不能为空", Toast.LENGTH_SHORT).show();
								return;
							}
						} else {
							if (edi_phone.length() == 0) {
								Toast.makeText(getApplicationContext(),
										"微信账号不能为空", Toast.LENGTH_SHORT).show();
								return;
							} else if (edi_name.length() == 0) {
								Toast.makeText(getApplicationContext(),
										"微信昵称不能为空", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						getWithdraw();
					}
				});
	}

	/**
	 * Sends a GET to member/info with memberid; on an empty "error" the returned balance is
	 * written into the shared maplogin so other screens read the new value.
	 */
	private void getLoadDate() {
		final Gson gson = new Gson();
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					String json = (String) msg.obj;
					Log.e("json", json);
					if (json.equals("exception")) {
						Toast.makeText(getApplicationContext(),
								R.string.exception, Toast.LENGTH_SHORT).show();
					} else {
						Map<String, String> mapdata = gson.fromJson(json,
								new TypeToken<Map<String, String>>() {
								}.getType());
						if (mapdata.get("error").length() == 0) {
							MainGuideActivity.mga.maplogin.put("balance",
									mapdata.get("balance"));
						} else {
							Toast.makeText(getApplicationContext(),
									mapdata.get("error"), Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);

			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "member/info",
				mHandler, MyAccountWithdrawalsActivity3.this);
	}

	private void getWithdraw() {
		final Gson gson = new Gson();
		// Shown before the request and dismissed first in the handler, so it closes on every reply
		// path.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(
				MyAccountWithdrawalsActivity3.this, "正在提交申请...");
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					MyLoadDialog.dismiss();
					String json = (String) msg.obj;
					Log.e("json", json);
					if (json.equals("exception")) {
						Toast.makeText(getApplicationContext(),
								R.string.exception, Toast.LENGTH_SHORT).show();
					} else {
						Map<String, String> mapdata = gson.fromJson(json,
								new TypeToken<Map<String, String>>() {
								}.getType());
						// On success the toast shows, paytype is cleared and the screen finishes;
						// on failure the screen stays open with the input kept.
						if (mapdata.get("error").length() == 0) {
							Toast.makeText(getApplicationContext(), "提交成功",
									Toast.LENGTH_SHORT).show();
							MyAccountWithdrawalsActivity1.paytype="";
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									mapdata.get("error"), Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (Exception e1) {
					Toast.makeText(getApplicationContext(),
							R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);

			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("captcha", captcha);
		parms.put("paytype", MyAccountWithdrawalsActivity1.paytype);
		parms.put("username", edi_name.getText().toString());
		parms.put("account", edi_phone.getText().toString());
		parms.put("member_id", MainGuideActivity.mga.maplogin.get("memberid"));
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "bindbank/bind",
				handler, MyAccountWithdrawalsActivity3.this);
	}

	private WpPayPassword wppd;
	private WpPayPassword newwpp;
	/**
	 * Start and end points of the current touch, filled by dispatchTouchEvent from the down and up
	 * events.
	 */
	float x1, y1, x2, y2;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// Closes on a drag more than 50px to the right with under 50px of vertical drift, e.g.
			// down (100,300) and up (180,320) gives dx 80 and dy 20. Returning true keeps the up
			// event from reaching child views, so the swipe does not also trigger a click.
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
		// Refreshes only when orderid is 0, and the request is sent before super.onRestart runs.
		if (MainGuideActivity.mga.orderid == 0) {
			getLoadDate();
			Log.e("cong", "成功刷新");
		}
		super.onRestart();
	}
}
