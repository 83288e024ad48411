/*
 * Collects a password twice, plus a nickname for new accounts, and posts one of three requests
 * picked by the "status" value in the "parms" map from the launching intent: "0" registers, "1"
 * resets the password and "2" activates the account. Each request is validated locally, shows a
 * loading dialog and posts through HttpUtils with a main-thread Handler that receives either
 * "exception" or a JSON object whose "error" field is empty on success. Successful registration or
 * activation chains into getMangLogin. That method logs in with the same phone and hashed
 * password, stores the credentials and login map, and finishes once the avatar step completes. The
 * confirm button is enabled only while both password fields hold text.
 */
package com.dralabex.registered;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.ifragme.LoginActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.tool.ImageLoader;
import com.tool.MD5;

import java.util.HashMap;
import java.util.Map;

public class RegisteredActivity3 extends Activity {
	private EditText edi_nin;
	private TextView txt_que, txt_tis;
	private EditText edit_pwd, edit_newpwd;
	/**
	 * Loading dialog, replaced on every request and cancelled by whichever handler ends that
	 * request's flow.
	 */
	private Dialog MyLoadDialog;
	private Gson gson = new Gson();
	/**
	 * Map handed over by the previous step; this screen reads its "phones", "status" and "captcha"
	 * keys, so the launching intent must supply it.
	 */
	private Map<String, String> prevParms = null;// 上一个参数
	private ImageLoader imgload = new ImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered3);
		prevParms = (Map<String, String>) getIntent().getSerializableExtra("parms");

		findViewById(R.id.image_returns).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns to the first step with the phone number, so that screen can refill
				// it, instead of only finishing.
				Intent intent = new Intent(RegisteredActivity3.this, RegisteredActivity1.class);
				intent.putExtra("phones", prevParms.get("phones"));
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		edi_nin = (EditText) findViewById(R.id.edi_nin);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		edit_newpwd = (EditText) findViewById(R.id.edit_newpwd);
		txt_tis = (TextView) findViewById(R.id.txt_tis);
		txt_que = (TextView) findViewById(R.id.txt_que);
		txt_que.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A status other than "0", "1" or "2" makes the click do nothing.
				if (prevParms.get("status").equals("0")) {
					getRegistered(prevParms.get("phones"));
				} else if (prevParms.get("status").equals("1")) {
					getUpdatePwd(prevParms.get("phones"));
				} else if (prevParms.get("status").equals("2")) {
					getActivated(prevParms.get("phones"));
				}
			}
		});
		((TextView) findViewById(R.id.txt_titiles)).setText("设置密码");
		// Only registration sends a nickname, so the nickname row is hidden for reset and
		// activation and the button label is changed.
		if (prevParms.get("status").equals("1")) {
			findViewById(R.id.lin_nin).setVisibility(View.GONE);
			txt_que.setText("修  改");
		} else if (prevParms.get("status").equals("2")) {
			findViewById(R.id.lin_nin).setVisibility(View.GONE);
			txt_que.setText("激 活");
		}
		SpannableString spanText = new SpannableString("注册代表同意  任性点网络服务协议");
		spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.reds)), 8, 17,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// Must run after the fields above are bound, because it reads and disables them.
		getEidEnabled();
	}

	// 修改密码
	private void getUpdatePwd(String phones) {
		// Both values are trimmed, so "  abcde " counts as 5 characters and fails the length
		// check. Length is checked before equality, so "12345" typed twice reports the length
		// message.
		String edit_pwds = edit_pwd.getText().toString().trim();
		String edit_newpwds = edit_newpwd.getText().toString().trim();
		if (edit_pwds.length() < 6) {
			txt_tis.setText("密码长度不能小于6位");
			txt_tis.setVisibility(View.VISIBLE);
		} else if (!edit_pwds.equals(edit_newpwds)) {
			txt_tis.setText("两次密码不一致");
			txt_tis.setVisibility(View.VISIBLE);
		} else {
			// Created on the main thread, so handleMessage runs on the UI thread and may touch
			// views; msg.obj is the response string or "exception".
			Handler mHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (MyLoadDialog != null) {
						MyLoadDialog.cancel();
					}
					String result = msg.obj.toString();
					Log.e("result", result);
					if (result.equals("exception")) {
						if (MyLoadDialog != null) {
							MyLoadDialog.cancel();
						}
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
					} else {
						Map<String, String> mapjson = gson.fromJson(result,
								new TypeToken<Map<String, String>>() {
								}.getType());
						// The response must carry an "error" key; a non-empty value is shown both
						// in the hint line and as a toast.
						if (mapjson.get("error").length() != 0) {
							txt_tis.setText(mapjson.get("error"));
							txt_tis.setVisibility(View.VISIBLE);
							Toast.makeText(getApplicationContext(), mapjson.get("error"), Toast.LENGTH_SHORT).show();
						} else {
							// A successful reset sends the user to the login screen rather than
							// logging in automatically as register and activate do.
							Intent intent = new Intent(RegisteredActivity3.this, LoginActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
							Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
						}
					}
				}
			};
			// Assigned before the post so the handler can cancel it when the reply arrives.
			MyLoadDialog = MyProgressDialog.MyLoadShowDialog(RegisteredActivity3.this, "正在修改...");
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("mobile", phones);
			// Only the MD5 of the first field is sent; the confirmation field is used solely for
			// the local equality check.
			parms.put("password", MD5.md5crypt(edit_pwds));
			parms.put("captcha", prevParms.get("captcha"));
			HttpUtils.sendPostMessage(parms, HttpUtils.path + "member/password/find", mHandler,
					RegisteredActivity3.this);
		}
	}

	private void getRegistered(String phones) {
		String edi_nins = edi_nin.getText().toString().trim();
		String edit_pwds = edit_pwd.getText().toString().trim();
		String edit_newpwds = edit_newpwd.getText().toString().trim();
		// Checks run in the order nickname, length, match, and only the first failure is shown.
		if (edi_nins.length() == 0) {
			txt_tis.setText("昵称不能为空");
			txt_tis.setVisibility(View.VISIBLE);
		} else if (edit_pwds.length() < 6) {
			txt_tis.setText("密码长度不能小于6位");
			txt_tis.setVisibility(View.VISIBLE);
		} else if (!edit_pwds.equals(edit_newpwds)) {
			txt_tis.setText("两次密码不一致");
			txt_tis.setVisibility(View.VISIBLE);
		} else {
			Handler mHandler = new Handler() {
				public void handleMessage(Message msg) {
					String result = msg.obj.toString();
					if (result.equals("exception")) {
						if (MyLoadDialog != null) {
							MyLoadDialog.cancel();
						}
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
					} else {
						Map<String, String> mapjson = gson.fromJson(result,
								new TypeToken<Map<String, String>>() {
								}.getType());
						// On success the dialog is deliberately left open; the avatar handler in
						// getMangLogin cancels it after login completes.
						if (mapjson.get("error").length() != 0) {
							if (MyLoadDialog != null) {
								MyLoadDialog.cancel();
							}
							txt_tis.setText(mapjson.get("error"));
							txt_tis.setVisibility(View.VISIBLE);
							Toast.makeText(getApplicationContext(), mapjson.get("error"), Toast.LENGTH_SHORT).show();
						} else {
							// The password is hashed again here, giving the same digest that was
							// just registered, so login uses identical credentials.
							getMangLogin(phones, MD5.md5crypt(edit_pwds));
						}
					}
				}
			};
			MyLoadDialog = MyProgressDialog.MyLoadShowDialog(RegisteredActivity3.this, "正在注册...");
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("mobile", phones);
			parms.put("nickname", edi_nins);
			parms.put("password", MD5.md5crypt(edit_pwds));
			parms.put("captcha", prevParms.get("captcha"));
			HttpUtils.sendPostMessage(parms, HttpUtils.path + "member/register", mHandler, RegisteredActivity3.this);
		}
	}

	private void getActivated(String phones) {
		String edit_pwds = edit_pwd.getText().toString().trim();
		String edit_newpwds = edit_newpwd.getText().toString().trim();
		if (edit_pwds.length() < 6) {
			txt_tis.setText("密码长度不能小于6位");
			txt_tis.setVisibility(View.VISIBLE);
		} else if (!edit_pwds.equals(edit_newpwds)) {
			txt_tis.setText("两次密码不一致");
			txt_tis.setVisibility(View.VISIBLE);
		} else {
			Handler mHandler = new Handler() {
				public void handleMessage(Message msg) {
					String result = msg.obj.toString();
					if (result.equals("exception")) {
						if (MyLoadDialog != null) {
							MyLoadDialog.cancel();
						}
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
					} else {
						Map<String, String> mapjson = gson.fromJson(result,
								new TypeToken<Map<String, String>>() {
								}.getType());
						if (mapjson.get("error").length() != 0) {
							if (MyLoadDialog != null) {
								MyLoadDialog.cancel();
							}
							txt_tis.setText(mapjson.get("error"));
							txt_tis.setVisibility(View.VISIBLE);
							Toast.makeText(getApplicationContext(), mapjson.get("error"), Toast.LENGTH_SHORT).show();
						} else {
							// Unlike registration, this finishes right after dispatching the login
							// instead of waiting for the avatar handler to do it.
							getMangLogin(phones, MD5.md5crypt(edit_pwds));
							finish();
						}
					}
				}
			};
			MyLoadDialog = MyProgressDialog.MyLoadShowDialog(RegisteredActivity3.this, "正在激活...");
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("mobile", phones);
			parms.put("password", MD5.md5crypt(edit_pwds));
			parms.put("captcha", prevParms.get("captcha"));
			HttpUtils.sendPostMessage(parms, HttpUtils.path + "member/activated", mHandler, RegisteredActivity3.this);
		}
	}

	private void getMangLogin(final String txt_user, final String txt_pwd) {
		// Loads the shared map first, because both handlers below write into it.
		if (MainGuideActivity.mga.mapobject == null) {
			MainGuideActivity.mga.getMapObject();
		}
		// Last step of the chain: it receives the avatar bitmap, or an empty message with a null
		// obj when there is no avatar URL. It stores the image bytes under "head", writes the map
		// back to mga.path, re-reads the login map, shows a register or activation toast chosen by
		// status and finishes.
		Handler handhead = new Handler() {
			public void handleMessage(Message msg) {
				if (MyLoadDialog != null) {
					MyLoadDialog.cancel();
				}
				MainGuideActivity.mga.mapobject.put("head", FactoryTools.getbyte((Bitmap) msg.obj));
				FactoryTools.getWriteObject(MainGuideActivity.mga.mapobject, MainGuideActivity.mga.path);
				MainGuideActivity.mga.maplogin = (Map<String, String>) MainGuideActivity.mga.mapobject.get("登录");
				if (prevParms.get("status").equals("0")) {
					Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "激活成功", Toast.LENGTH_SHORT).show();
				}
				finish();
				super.handleMessage(msg);
			}
		};
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					String result = msg.obj.toString();
					if (result.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						if (MyLoadDialog != null) {
							MyLoadDialog.cancel();
						}
						return;
					}
					Map<String, String> mapjson = gson.fromJson(result,
							new TypeToken<Map<String, String>>() {
							}.getType());
					// Any non-empty error gets the same wrong-credentials toast; the server's text
					// is not shown.
					if (!mapjson.get("error").equals("")) {
						Toast.makeText(getApplicationContext(), "密码或用户名错误", Toast.LENGTH_SHORT).show();
						if (MyLoadDialog != null) {
							MyLoadDialog.cancel();
						}
						return;
					}
					// Images are fetched on a separate thread because Android forbids network
					// access on the main thread; the bitmap is posted back to handhead.
					if (mapjson.get("head") != null && mapjson.get("head").length() != 0) {
						new Thread() {
							public void run() {
								Message msg = new Message();
								msg.obj = imgload.loadImageFromInternet(mapjson.get("head"));
								handhead.sendMessage(msg);
								this.interrupt();
							}
						}.start();
					} else {
						// With no avatar URL the chain still goes through handhead, so the dialog
						// is cancelled and the screen finishes in both cases.
						handhead.sendEmptyMessage(0);
					}

					// This code runs while handhead's message is still queued, so the login map is
					// stored before handhead re-reads it. That holds even in the empty-message
					// case, because the queued message is handled only after this method returns.
					SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("user", txt_user);
					editor.putString("password", txt_pwd);
					// commit writes synchronously, so the saved credentials exist before the
					// activity finishes.
					editor.commit();
					MainGuideActivity.mga.mapobject.put("登录", mapjson);
					FactoryTools.getWriteObject(MainGuideActivity.mga.mapobject, MainGuideActivity.mga.path);
					MainGuideActivity.mga.maplogin = mapjson;
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("mobile", txt_user);
		parms.put("password", txt_pwd);
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "member/login", handler, RegisteredActivity3.this);
	}

	/**
	 * The button starts grey and disabled; the two watchers below are the only code that enables
	 * it.
	 */
	public void getEidEnabled() {
		txt_que.setBackgroundResource(R.drawable.but_grshapes);
		txt_que.setEnabled(false);
		edit_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String pwd = edit_pwd.getText().toString();
				String confirmPwd = edit_newpwd.getText().toString();
				// The button only needs both fields to be non-empty. For example, "abc" and "x"
				// enable it, and length and match are checked again on click.
				if (pwd.length() != 0 && confirmPwd.length() != 0) {
					txt_que.setBackgroundResource(R.drawable.but_shapes);
					txt_que.setEnabled(true);
				} else {
					txt_que.setBackgroundResource(R.drawable.but_grshapes);
					txt_que.setEnabled(false);
				}
				// The first field shows the length hint live while it is under 6 characters; any
				// edit of the second field hides the hint again.
				if (pwd.length() < 6) {
					txt_tis.setText("密码长度不能小于6位");
					txt_tis.setVisibility(View.VISIBLE);
				} else {
					txt_tis.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		edit_newpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String pwd = edit_pwd.getText().toString();
				String confirmPwd = edit_newpwd.getText().toString();
				if (pwd.length() != 0 && confirmPwd.length() != 0) {
					txt_que.setBackgroundResource(R.drawable.but_shapes);
					txt_que.setEnabled(true);
				} else {
					txt_que.setBackgroundResource(R.drawable.but_grshapes);
					txt_que.setEnabled(false);
				}
				txt_tis.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
}
