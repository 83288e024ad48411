/*
 * Runs the step where the user enters a six-digit SMS code. onCreate masks the logged-in mobile
 * number into a prompt, registers an SMS receiver and at once requests a code from the server
 * through getYanLoad. Incoming messages that carry a marker are scanned by patternCode, and the
 * code found is posted through handler into the input. The confirm button is enabled only at
 * exactly six characters. The "strtype" extra decides both the "type" sent with the code request
 * and whether confirming opens MyAccountWithdrawalsActivity3 (extra absent) or
 * PayPasswordSetActivity (extra present). A successful request starts getyanz, a 60-second
 * countdown that locks the resend button.
 */
package com.dralabex.ifragme;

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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.waywardpoint.MainGuideActivity;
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

public class MyAccountWithdrawalsActivity2 extends Activity {
	private EditText edi_phones;
	/**
	 * Starts as a getRandom value and is replaced by the server's captcha on success or by a code
	 * read from an SMS; only the SMS path copies it into the input.
	 */
	private String smsCode;
	private TextView but_yan;
	private Handler handler;
	private BroadcastReceiver smsReceiver;
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Matches a run of exactly six digits with no digit on either side, so "code 123456." yields
	 * "123456" while a seven-digit run yields nothing.
	 */
	private String codeRegex = "(?<!\\d)\\d{6}(?!\\d)";
	private IntentFilter smsFilter;
	private String[] strtype;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered2);
		// The number must have at least four characters, or the masking below throws
		// StringIndexOutOfBoundsException.
		String phones = MainGuideActivity.mga.maplogin.get("mobile");
		strtype = getIntent().getStringArrayExtra("strtype");
		((TextView) findViewById(R.id.txt_titiles)).setText("填写验证码");
		MyAccountActivity.lisconext.add(this);
		findViewById(R.id.image_returns).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						finish();
						overridePendingTransition(R.anim.push_in_right,
								R.anim.push_in_left);

					}
				});
		edi_phones = (EditText) findViewById(R.id.edi_phones);
		final TextView txt_tis = (TextView) findViewById(R.id.txt_tis);
		edi_phones.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String edi_phone = edi_phones.getText().toString();
				// Checked on every edit: any length other than six greys out and disables confirm
				// and hides the error hint.
				if (edi_phone.length() != 6) {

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

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		findViewById(R.id.txt_que).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						String edi_phone = edi_phones.getText().toString();
						// 验证码随绑定或重置的请求发出，由服务器校验
						if (edi_phone.length() == 6) {
							// A null extra means the account-binding flow; any array means the
							// pay-password flow.
							if (strtype==null) {
								Intent intent = new Intent(
										MyAccountWithdrawalsActivity2.this,
										MyAccountWithdrawalsActivity3.class);
								intent.putExtra("captcha", (Serializable) edi_phone);
								startActivity(intent);
								overridePendingTransition(R.anim.push_out_right,
										R.anim.push_out_left);
								finish();
							} else {
								Intent intent = new Intent(
										MyAccountWithdrawalsActivity2.this,
										PayPasswordSetActivity.class);
								// The code travels as the third element with "0" prefixed, so
								// "123456" becomes "0123456".
								intent.putExtra("strtype", new String[] { "重置支付密码",
										"", "0" + edi_phone });
								startActivity(intent);
								overridePendingTransition(R.anim.push_out_right,
										R.anim.push_out_left);
							}

						} else {
							txt_tis.setVisibility(View.VISIBLE);
							txt_tis.setText("验证码错误");
						}
					}
				});

		but_yan = (TextView) findViewById(R.id.but_yan);
		but_yan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Taps are ignored while the label contains the seconds character, which getyanz
				// sets only during the countdown.
				if (but_yan.getText().toString().trim().indexOf("秒") == -1) {
					getYanLoad();
				}
			}
		});
		// Keeps the first three and last four characters, so "12345678901" becomes "123****8901".
		phones = phones.substring(0, 3) + "****"
				+ phones.substring(phones.length() - 4, phones.length());
		SpannableString msp = new SpannableString("验证码已发往"
				+ phones + ",  请等待");
		// The fixed prefix is six characters long, so offsets 6 to 6+length cover exactly the
		// masked number in 18dp text; the colour span runs one character further and also takes in
		// the following comma.
		msp.setSpan(new AbsoluteSizeSpan(18, true), 6, 6 + phones.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.reds)), 6, 7 + phones.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) findViewById(R.id.txt_yan)).setText(msp);
		but_yan.setText("发送验证码");
		smsCode = getRandom().trim();
		// Ignores the message contents and copies the current smsCode into the input, which fires
		// the TextWatcher and enables confirm for a six-digit code.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				edi_phones.setText(smsCode);
			}
		};
		// Registered before the first request so a message arriving right after it is still
		// caught.
		getBroadcastReceiver();
		getYanLoad();
	}

	private void getBroadcastReceiver() {
		smsFilter = new IntentFilter();
		smsFilter.addAction(ACTION);
		smsFilter.setPriority(Integer.MAX_VALUE);

		smsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The "pdus" extra holds one raw PDU per message part, and each part is parsed and
				// checked on its own.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信的内容
					String message = sms.getMessageBody();

					// Only bodies containing the marker text are scanned, so unrelated messages
					// never overwrite smsCode.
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
		registerReceiver(smsReceiver, smsFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in getBroadcastReceiver; the receiver stays
		// registered for the activity's whole life.
		unregisterReceiver(smsReceiver);
	}

	/**
	 * Returns the first six-digit match, or null for null or empty text or when nothing matches.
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
	 * Appends digits 0–9 until six are present, e.g. Math.random() 0.734 gives 7.34, truncated to
	 * "7"; leading zeros survive because the value is a string.
	 */
	private String getRandom() {
		String strs = "";
		while (true) {
			if (strs.trim().length() < 6) {
				double i = Math.random() * 10;
				strs = strs + (int) i;
			} else {
				break;
			}
		}
		return strs;
	}

	/**
	 * The timer fires at once and then every second on its own thread, and handlers moves each
	 * tick to the UI thread. Because i is decremented before sending, messages carry 59 down to 0,
	 * and at 0 the timer is cancelled and the button re-enabled.
	 */
	private void getyanz() {
		final Timer timer = new Timer();
		final Handler handlers = new Handler() {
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
			int i = 60;

			public void run() {
				i--;
				Message message = new Message();
				message.what = i;
				handlers.sendMessage(message);

			}
		}, 0, 1000);
	}

	private void getYanLoad() {
		but_yan.setText("发送中");
		final Gson gson = new Gson();
		final Handler handlers = new Handler() {
			public void handleMessage(Message msg) {
				String json = (String) msg.obj;
				but_yan.setText("重新获取");
				// A body of exactly "exception" is treated as a failed request.
				if (json.equals("exception")) {
					Toast.makeText(getApplicationContext(),
							R.string.exception, Toast.LENGTH_SHORT).show();
				} else {
					Map<String, String> mapdata = gson.fromJson(json,
							new TypeToken<Map<String, String>>() {
							}.getType());
					// An empty "error" means success: the server's captcha replaces smsCode and
					// the countdown starts, while a non-empty one is only shown.
					if (mapdata.get("error").length() != 0) {
						Toast.makeText(getApplicationContext(),
								mapdata.get("error"), Toast.LENGTH_SHORT)
								.show();
					} else {
						smsCode = mapdata.get("captcha");
						getyanz();
						super.handleMessage(msg);
					}
				}
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("mobile", MainGuideActivity.mga.maplogin.get("mobile"));

		// Sends type "4" without the extra and "3" with it.
		if (strtype == null) {
			parms.put("type", "4");
		} else {
			parms.put("type", "3");
		}
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "captcha", handlers,
				MyAccountWithdrawalsActivity2.this);
	}

}
