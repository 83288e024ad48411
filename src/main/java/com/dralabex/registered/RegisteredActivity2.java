/*
 * Requests an SMS verification code for the phone passed from RegisteredActivity1, then collects
 * the six-digit code and forwards it to RegisteredActivity3 without checking it locally. The
 * incoming "status" extra decides the captcha type sent to the server and the confirm button
 * label. A dynamically registered SMS receiver extracts a six-digit code from matching messages,
 * stores it in smsCode, and a main-thread Handler copies it into the input field. After each
 * successful code request, a Timer-driven 60-second countdown locks the resend button.
 */
package com.dralabex.registered;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tool.HttpUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册的输入验证码界面的代码
 */
public class RegisteredActivity2 extends Activity {
	/**
	 * Despite its name, this field holds the captcha input box.
	 */
	private EditText edi_phones;
	/**
	 * Written by the SMS receiver and read by handler on the main thread.
	 */
	private String smsCode;
	private Handler handler;
	private TextView but_yan;
	private BroadcastReceiver smsReceiver;
	/**
	 * Matches exactly six digits with no digit on either side, so "code 123456." matches while
	 * "1234567" does not.
	 */
	private String codeRegex = "(?<!\\d)\\d{6}(?!\\d)";
	private IntentFilter smsFilter;
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered2);
		final String phones = (String) getIntent().getSerializableExtra(
				"phones");
		// Values "0", "1" and "2" are mapped to captcha types when the code is requested.
		status = (String) getIntent().getSerializableExtra("status");
		((TextView) findViewById(R.id.txt_titiles)).setText("填写验证码");
		findViewById(R.id.image_returns).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(RegisteredActivity2.this,
								RegisteredActivity1.class);
						intent.putExtra("phones", phones);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_in_right,
								R.anim.push_in_left);
					}
				});
		edi_phones = (EditText) findViewById(R.id.edi_phones);
		final TextView txt_tis = (TextView) findViewById(R.id.txt_tis);
		// 验证码满6位时才启用确认按钮
		edi_phones.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String captcha = edi_phones.getText().toString();
				// Confirm is enabled only at exactly six characters; any other length greys it out
				// and hides the hint.
				if (captcha.length() != 6) {
					findViewById(R.id.txt_que).setBackgroundResource(
							R.drawable.but_grshapes);
					findViewById(R.id.txt_que).setEnabled(false);
					txt_tis.setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.txt_que).setBackgroundResource(
							R.drawable.but_shapes);
					findViewById(R.id.txt_que).setEnabled(true);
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
		TextView txt_que = (TextView) findViewById(R.id.txt_que);
		if (status.equals("2")) {
			txt_que.setText("激活账号");
		}
		findViewById(R.id.txt_que).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The code, phone and status travel together as a Serializable HashMap; the server
				// checks the code in the next step.
				String captcha = edi_phones.getText().toString();
				// 验证码由服务器在注册/激活/找回密码请求中校验
				if (captcha.length() == 6) {
					Intent intent = new Intent(RegisteredActivity2.this,
							RegisteredActivity3.class);
					Map<String, String> parms = new HashMap<String, String>();
					parms.put("phones", phones);
					parms.put("captcha", captcha);
					parms.put("status", status);
					intent.putExtra("parms", (Serializable) parms);
					startActivity(intent);
					overridePendingTransition(R.anim.push_out_right,
							R.anim.push_out_left);
					finish();
				} else {
					txt_tis.setVisibility(View.VISIBLE);
					txt_tis.setText("验证码错误");
				}
			}
		});
		but_yan = (TextView) findViewById(R.id.but_yan);
		but_yan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// While the countdown label containing the seconds character is shown, taps are
				// ignored.
				String strs = but_yan.getText().toString().trim();
				if (strs.indexOf("秒") != -1) {
					return;
				}
				getYanLoad(phones);
			}
		});
		// 加载验证码发送界面
		SpannableString ms = new SpannableString("验证码已发往" + phones + ",  请等待");
		// 设置字体大小 true表示单位为dip 18是字体大小
		AbsoluteSizeSpan msp = new AbsoluteSizeSpan(18, true);
		// 设置字体前景色
		ForegroundColorSpan msp2 = new ForegroundColorSpan(getResources()
				.getColor(R.color.reds));
		// The prefix before the phone is six characters long, so the phone occupies indices 6 to
		// 6+length. For an 11-digit number the size span covers 6 to 17 and the color span covers
		// 6 to 18, reaching one character further onto the comma.
		ms.setSpan(msp, 6, phones.length() + 6,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ms.setSpan(msp2, 6, phones.length() + 7,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) findViewById(R.id.txt_yan)).setText(ms);
		but_yan.setText("发送验证码");
		// Setting the text fires the watcher, so an auto-filled six-digit code immediately enables
		// confirm.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				edi_phones.setText(smsCode);
			}
		};
		// The receiver is registered before the first request so that an SMS arriving quickly is
		// not missed.
		getBroadcastReceiver();
		getYanLoad(phones);
	}

	private String status;

	// 动态注册广播
	private void getBroadcastReceiver() {
		smsFilter = new IntentFilter();
		smsFilter.addAction(ACTION);
		smsFilter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// Each PDU is decoded separately, and only bodies containing the fixed marker
				// substring are scanned for a code.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					String message = sms.getMessageBody();
					if (message.indexOf("任性点") != -1) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							smsCode = code;
							handler.sendEmptyMessage(1);
						}
					}
				}
			}
		};
		// Registered in onCreate and released in onDestroy, so it lives exactly as long as this
		// activity.
		registerReceiver(smsReceiver, smsFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
	}

	/**
	 * Returns the first six-digit match, or null for an empty message or no match.
	 */
	private String patternCode(String patternContent) {
		String patternCode = null;
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern p = Pattern.compile(codeRegex);
			Matcher matcher = p.matcher(patternContent);
			if (matcher.find()) {
				patternCode = matcher.group();
			}
		}
		return patternCode;
	}

	/**
	 * Appends one digit from 0 to 9 per loop, taken by truncating Math.random()*10, until the
	 * string is six characters long.
	 */
	private String getRandom() {
		String strs = "";
		while (true) {
			if (strs.trim().length() < 6) {
				strs += (int) (Math.random() * 10);
			} else {
				break;
			}
		}
		return strs;
	}

	private void getyanz() {
		final Timer timer = new Timer();
		// Runs on the main thread because TimerTask callbacks arrive on the Timer's own thread.
		final Handler handlers = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				but_yan.setBackgroundResource(R.drawable.but_grshapes);
				but_yan.setEnabled(false);
				but_yan.setText("(" + msg.what + ")秒后\n重新获取 ");
				if (msg.what == 0) {
					timer.cancel();
					but_yan.setText("重新获取");
					but_yan.setBackgroundResource(R.drawable.but_shapes);
					but_yan.setEnabled(true);
				}
				super.handleMessage(msg);
			}
		};
		timer.schedule(new TimerTask() {
			// The counter is decremented before sending, so the messages run 59, 58 … 0. At 0 the
			// timer is cancelled and the button is re-enabled, about 60 seconds after the first
			// tick.
			int i = 60; // 设置倒计时时间

			@Override
			public void run() {
				i--;
				Message msg = new Message();
				msg.what = i;
				handlers.sendMessage(msg);
			}
		}, 0, 1000);
	}

	private void getYanLoad(String phones) {
		but_yan.setText("发送中");
		final Gson gson = new Gson();
		Handler handlers = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String json = (String) msg.obj;
				// Restoring a label without the seconds character lets the user tap to retry after
				// any response.
				but_yan.setText("重新获取");
				if (json.equals("exception")) {
					Toast.makeText(getApplicationContext(),
							R.string.exception, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				Map<String, String> mapdata = gson.fromJson(json,
						new TypeToken<Map<String, String>>() {
						}.getType());
				if (mapdata.get("error").length() != 0) {
					Toast.makeText(
							getApplicationContext(),
							mapdata.get("error"),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The countdown starts only after the server accepts the request.
					getyanz();
				}

				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("mobile", phones);
		// Status "0" sends type 1, "1" sends type 2 and "2" sends type 5. Any other status sends
		// no type.
		if(status.equals("0")){
			parms.put("type", "1");
		}else if(status.equals("1")){
			parms.put("type", "2");
		}else if(status.equals("2")){
			parms.put("type", "5");
		}
		Log.e("msg", parms.toString());
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "captcha",
				handlers, this);
	}
}
