/*
 * Lets the signed-in member change their login password. onCreate sets up three password fields, a
 * hint label and a save button, then getEidEnabled keeps the button disabled until all three
 * fields hold text. When save is tapped, getUpdatePwd checks the input, hashes the old and new
 * passwords, and posts them with the member id. A Handler then takes the reply: it shows the
 * server's error text, or it stores the new hash in the "login" preferences and closes the screen.
 * A short rightward swipe anywhere also closes the screen, the same way the back arrow does.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.tool.HttpUtils;
import com.tool.MD5;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述: 修改登陆密码<br>
 */
public class PasswordUpdateActivity extends Activity {
	/**
	 * Set just before the request is sent and dismissed by the reply handler.
	 */
	private Dialog MyLoadDialog;
	private EditText edi_nin;// 原密码
	private EditText edit_pwd;// 密码
	private EditText edit_newpwd;// 再次输入密码
	private TextView txt_tis;// 提示文字
	private TextView txt_que;// 确定按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered3);
		((TextView) findViewById(R.id.txt_titiles)).setText("密码修改");
		((ImageView) findViewById(R.id.image_returns))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.push_in_right,
								R.anim.push_in_left);
					}
				});
		((ImageView) findViewById(R.id.image_nin))
				.setImageResource(R.drawable.login_pwd);
		edi_nin = (EditText) findViewById(R.id.edi_nin);
		edi_nin.setHint("请输入原密码");
		edi_nin.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				99999) });
		edi_nin.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		edit_pwd.setHint("请输入新密码");
		edit_newpwd = (EditText) findViewById(R.id.edit_newpwd);
		edit_newpwd.setHint("请确定新密码");
		txt_tis = ((TextView) findViewById(R.id.txt_tis));
		txt_que = (TextView) findViewById(R.id.txt_que);
		txt_que.setText("保  存");
		txt_que.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getUpdatePwd();
			}
		});
		// Must run after every field has been looked up, because the watchers it adds read all
		// three fields.
		getEidEnabled();
	}

	private void getUpdatePwd() {
		// Inputs are trimmed here, so a new password of "12345 " counts as 5 characters and is
		// rejected.
		String edi_nins = edi_nin.getText().toString().trim();
		String edit_pwds = edit_pwd.getText().toString().trim();
		String edit_newpwds = edit_newpwd.getText().toString().trim();
		// Checks run in this order, and only the first failing one shows its message; the request
		// is sent only when all of them pass.
		if (edi_nins.length() == 0) {
			txt_tis.setText("原密码不能为空");
			txt_tis.setVisibility(View.VISIBLE);
		} else if (edit_pwds.length() < 6) {
			txt_tis.setText("密码长度不能小于6位");
			txt_tis.setVisibility(View.VISIBLE);
		} else if (!edit_pwds.equals(edit_newpwds)) {
			txt_tis.setText("两次密码不一致");
			txt_tis.setVisibility(View.VISIBLE);
		} else {
			// Created during the click on the main thread, so handleMessage also runs there and
			// can update views and show toasts.
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (MyLoadDialog != null)
						MyLoadDialog.dismiss();
					// The literal "exception" marks a failed request; any other reply is parsed as
					// a JSON object of string values.
					String result = msg.obj.toString();
					if (result.equals("exception")) {
						Toast.makeText(getApplicationContext(),
								R.string.exception, Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						Map<String, String> mapjson = gson.fromJson(result,
								new TypeToken<Map<String, String>>() {
								}.getType());
						// An empty "error" value means success; a non-empty one is shown both in
						// the hint label and as a toast.
						if (mapjson.get("error").length() != 0) {
							txt_tis.setText(mapjson.get("error"));
							txt_tis.setVisibility(View.VISIBLE);
							Toast.makeText(getApplicationContext(),
									mapjson.get("error"), Toast.LENGTH_SHORT).show();
						} else {
							// Stores the hash of the new password, not the typed text, and commit
							// writes it before finish closes the screen.
							SharedPreferences preferences = getSharedPreferences(
									"login", Context.MODE_PRIVATE);
							SharedPreferences.Editor editors = preferences
									.edit();
							editors.putString("password",
									MD5.md5crypt(edit_pwds));
							editors.commit();
							Toast.makeText(getApplicationContext(), "密码修改成功",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				}
			};
			// Shown before the request so it stays visible until the handler dismisses it.
			MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, "正在玩命修改...");
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("memberid",
					MainGuideActivity.mga.maplogin.get("memberid"));
			// Both passwords are sent only as MD5.md5crypt hashes, next to the member id taken
			// from MainGuideActivity.mga.maplogin.
			parms.put("oldpassword", MD5.md5crypt(edi_nins));
			parms.put("newpassword", MD5.md5crypt(edit_pwds));
			HttpUtils.sendPostMessage(parms, HttpUtils.path
					+ "member/password/update", mHandler, this);
		}
	}

	/**
	 * x1 and y1 are recorded on ACTION_DOWN, and x2 and y2 on ACTION_UP.
	 */
	float x1, x2;
	float y1, y2;

	/**
	 * Runs before any child view sees the touch. For example, down at (100,300) and up at
	 * (180,320) gives dx 80 and dy 20, so the screen closes and the UP event is consumed.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// Only a rightward move of more than 50 px counts, and the vertical drift must stay
			// under 50 px either way.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				overridePendingTransition(R.anim.push_in_right,
						R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	// 状态监听
	public void getEidEnabled() {
		// Save starts grey and disabled; each watcher enables it only while all three fields are
		// non-empty, and since no trim is done here, a single space counts as text.
		txt_que.setBackgroundResource(R.drawable.but_grshapes);
		txt_que.setEnabled(false);
		edit_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String newPwd = edit_pwd.getText().toString();
				String confirmPwd = edit_newpwd.getText().toString();
				String oldPwd = edi_nin.getText().toString();
				if (newPwd.length() != 0 && confirmPwd.length() != 0
						&& oldPwd.length() != 0) {
					txt_que.setBackgroundResource(R.drawable.but_shapes);
					txt_que.setEnabled(true);
				} else {
					txt_que.setBackgroundResource(R.drawable.but_grshapes);
					txt_que.setEnabled(false);
				}
				// This hint uses the untrimmed length of the new password, unlike the trimmed
				// check in getUpdatePwd.
				if (newPwd.length() < 6) {
					txt_tis.setText("密码长度不能小于6位");
					txt_tis.setVisibility(View.VISIBLE);
				} else {
					txt_tis.setVisibility(View.GONE);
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

		// Edits to the confirm field only switch the button state and leave the length hint as it
		// was.
		edit_newpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String newPwd = edit_pwd.getText().toString();
				String confirmPwd = edit_newpwd.getText().toString();
				String oldPwd = edi_nin.getText().toString();
				if (newPwd.length() != 0 && confirmPwd.length() != 0
						&& oldPwd.length() != 0) {
					txt_que.setBackgroundResource(R.drawable.but_shapes);
					txt_que.setEnabled(true);
				} else {
					txt_que.setBackgroundResource(R.drawable.but_grshapes);
					txt_que.setEnabled(false);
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

		// Edits to the old-password field also re-check the new password's length, so the hint can
		// appear while typing here.
		edi_nin.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String newPwd = edit_pwd.getText().toString();
				String confirmPwd = edit_newpwd.getText().toString();
				String oldPwd = edi_nin.getText().toString();
				if (newPwd.length() != 0 && confirmPwd.length() != 0
						&& oldPwd.length() != 0) {
					txt_que.setBackgroundResource(R.drawable.but_shapes);
					txt_que.setEnabled(true);
				} else {
					txt_que.setBackgroundResource(R.drawable.but_grshapes);
					txt_que.setEnabled(false);
				}
				if (newPwd.length() < 6) {
					txt_tis.setText("密码长度不能小于6位");
					txt_tis.setVisibility(View.VISIBLE);
				} else {
					txt_tis.setVisibility(View.GONE);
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
	}
}
