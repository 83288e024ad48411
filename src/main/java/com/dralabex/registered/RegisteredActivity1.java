/*
 * Collects and pre-checks a phone number for either registration or password reset, chosen by the
 * shared LoginActivity.phones value, and then hands off to RegisteredActivity2. A text watcher and
 * the agreement checkbox together enable the confirm button only for an 11-character number with
 * the box selected. Pressing confirm shows a progress dialog and sends a GET check request. A
 * Handler then reads the JSON reply and either shows a hint or forwards the phone and server
 * status. A rightward swipe, or the back image, returns to LoginActivity.
 */
package com.dralabex.registered;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.ifragme.HttpWebViewActivity;
import com.dralabex.ifragme.LoginActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.braberia.MyRadioButton;
import com.tool.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册的输入手机号界面
 */
public class RegisteredActivity1 extends Activity {
	/**
	 * Progress dialog created just before the check request; the reply handler dismisses it
	 * whether the request failed or succeeded.
	 */
	private Dialog MyLoadDialog;
	private Gson gson = new Gson();
	private TextView txt_tis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered1);
		findViewById(R.id.image_returns).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(RegisteredActivity1.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_in_right,
								R.anim.push_in_left);
					}
				});
		final EditText edi_phones = (EditText) findViewById(R.id.edi_phones);
		final MyRadioButton txt_tong = (MyRadioButton) findViewById(R.id.txt_tong);

		// The confirm button is enabled only when the text is exactly 11 characters and txt_tong
		// is selected, e.g. ten digits or an unticked box keeps it grey and disabled.
		edi_phones.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String edi_phone = edi_phones.getText().toString();
				if (edi_phone.length() == 11 && txt_tong.isSelect()) {
					findViewById(R.id.txt_que).setBackgroundResource(
							R.drawable.but_shapes);
					findViewById(R.id.txt_que).setEnabled(true);
				} else {
					findViewById(R.id.txt_que).setBackgroundResource(
							R.drawable.but_grshapes);
					findViewById(R.id.txt_que).setEnabled(false);
					txt_tis.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// This must be assigned before the phone is prefilled further down, because that setText
		// fires the watcher, which dereferences txt_tis.
		txt_tis = (TextView) findViewById(R.id.txt_tis);
		findViewById(R.id.txt_que).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				final String edi_phone = edi_phones.getText().toString();
				// HttpUtils delivers the response body in msg.obj, or the literal "exception" when
				// the request failed.
				Handler mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (MyLoadDialog != null) {
							MyLoadDialog.dismiss();
						}
						String result = msg.obj.toString();
						if (result.equals("exception")) {
							Toast.makeText(getApplicationContext(), "网络异常，请重试！",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The reply is parsed as a flat string map; a non-empty "error" entry is
						// shown as a toast and stops the flow.
						Map<String, String> mapjson = gson.fromJson(result,
								new TypeToken<Map<String, String>>() {
								}.getType());
						txt_tis.setVisibility(View.INVISIBLE);
						if (!mapjson.get("error").equals("")) {
							Toast.makeText(getApplicationContext(),
									mapjson.get("error"), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						// In registration mode a status of "1" means the number is already taken;
						// in reset mode any other status means it is unknown. Both cases stop here
						// with a visible hint.
						if (LoginActivity.phones.equals("注册")) {
							if (mapjson.get("status").equals("1")) {
								txt_tis.setVisibility(View.VISIBLE);
								txt_tis.setText("该手机号已被注册，请直接登录");
								return;
							}
						} else {
							if (!mapjson.get("status").equals("1")) {
								txt_tis.setVisibility(View.VISIBLE);
								txt_tis.setText("该手机号尚未注册");
								return;
							}
						}
						// Status is forwarded because RegisteredActivity2 picks the captcha type
						// and button label from it.
						Intent intent = new Intent(
								getApplicationContext(),
								RegisteredActivity2.class);
						intent.putExtra("phones", edi_phone);
						intent.putExtra("status",
								mapjson.get("status"));
						startActivity(intent);
						overridePendingTransition(R.anim.push_out_right,
								R.anim.push_out_left);
						finish();
					}
				};
				// The dialog is shown before the request so the handler always has one to dismiss.
				MyLoadDialog = MyProgressDialog.MyLoadShowDialog(
						RegisteredActivity1.this, "正在检测手机号，请稍等...");
				Map<String, String> parms = new HashMap<String, String>();
				parms.put("mobile", edi_phone);

				HttpUtils.sendGetMessage(
						parms,
						HttpUtils.path + "member/mobile/check",
						mHandler, RegisteredActivity1.this);
			}
		});
		txt_tong.setSelectIco(R.drawable.select_2, R.drawable.select_2_2, 25, 25);
		txt_tong.SwitchSelect();
		txt_tong.setText(" 同意   ");
		((TextView) findViewById(R.id.txt_titiles)).setText("注册");
		// In reset mode the title changes, the known phone is prefilled, and lin_rbutt is hidden.
		// The confirm button can then enable only if the earlier SwitchSelect left txt_tong
		// selected.
		if (!LoginActivity.phones.equals("注册")) {
			((TextView) findViewById(R.id.txt_titiles)).setText("重置密码");
			edi_phones.setText(LoginActivity.phones);
			findViewById(R.id.lin_rbutt).setVisibility(View.GONE);
		}
		// Toggling the box does not fire the text watcher, so the same 11-character-and-selected
		// rule is re-evaluated here.
		txt_tong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_tong.SwitchSelect();
				String edi_phone = edi_phones.getText().toString();
				if (edi_phone.length() == 11 && txt_tong.isSelect()) {
					findViewById(R.id.txt_que).setBackgroundResource(
							R.drawable.but_shapes);
					findViewById(R.id.txt_que).setEnabled(true);
				} else {
					findViewById(R.id.txt_que).setBackgroundResource(
							R.drawable.but_grshapes);
					findViewById(R.id.txt_que).setEnabled(false);
					txt_tis.setVisibility(View.INVISIBLE);
				}
			}
		});
		TextView txt_xie = (TextView)findViewById(R.id.txt_xie);
		//设置下划线
		txt_xie.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt_xie.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), HttpWebViewActivity.class);
				// HttpWebViewActivity receives a two-element array under "urls": the page address
				// first, then its title.
				String arr[] = {"http://shop.example/api/member/agreement/service","网络服务协议"};
				intent.putExtra("urls", arr);
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right,
						R.anim.push_out_left);
			}
		});
	}
	/**
	 * Touch coordinates saved on ACTION_DOWN and ACTION_UP for the swipe check below.
	 */
	float x1, x2, y1, y2;
    /**
     * 左右滑动的监听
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
            // A swipe counts only when it moves more than 50 px rightward with under 50 px of
            // vertical drift. For example, down (100,200) and up (180,230) gives dx 80 and dy 30,
            // so it returns to login and consumes the event.
            if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
            	Intent intent = new Intent(this, LoginActivity.class);
    			startActivity(intent);
    			finish();
    			overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
    			return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
