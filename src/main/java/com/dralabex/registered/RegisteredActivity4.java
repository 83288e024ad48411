/*
 * After registration, tells the user which phone number can sign in and logs in on confirm. The
 * intent's "phones" extra is a String array holding the phone at index 0 and the plain password at
 * index 1. A successful login stores the credentials in the "login" preferences and the shared
 * map. It then moves the main pager to page index 4, refreshes the login state and finishes.
 */
package com.dralabex.registered;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.waywardpoint.IFragment;
import com.dralabex.waywardpoint.MainActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.tool.MD5;

import java.util.HashMap;
import java.util.Map;

public class RegisteredActivity4 extends Activity {
	public Dialog dialogs;
	private Dialog MyLoadDialog;
	/**
	 * Created once in onCreate and used later by the login handler to save credentials.
	 */
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered4);
		SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
		editor = preferences.edit();
		// The array must hold at least two elements, because both the click handler and the label
		// read index 0 or 1.
		final String[] phones = (String[]) getIntent().getSerializableExtra("phones");
		findViewById(R.id.image_returns).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		findViewById(R.id.txt_que).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The plain password from the previous screen is hashed here, matching the MD5
				// digest used at registration.
				getMangLogin(phones[0], MD5.md5crypt(phones[1]));
			}
		});
		((TextView) findViewById(R.id.txt_yan)).setText("您可以使用" + phones[0] + "登录任性点");
	}

	private void getMangLogin(final String txt_user, final String txt_pwd) {
		final Gson gson = new Gson();
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					// Dismissed first, so every response path, including failures, closes the
					// dialog.
					if (MyLoadDialog != null) {
						MyLoadDialog.dismiss();
					}
					String result = msg.obj.toString();
					if (result.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					Map<String, String> mapjson = gson.fromJson(result,
							new TypeToken<Map<String, String>>() {
							}.getType());
					// A non-empty error keeps the user on this screen with a generic
					// wrong-credentials toast.
					if (!mapjson.get("error").equals("")) {
						Toast.makeText(getApplicationContext(), "密码或用户名错误", Toast.LENGTH_SHORT).show();
						return;
					}
					editor.putString("user", txt_user);
					editor.putString("password", txt_pwd);
					editor.commit();
					// The map is persisted before the pager switch, and the code requires
					// IFragment.fa to be a MainActivity.
					MainGuideActivity.mga.mapobject.put("登录", mapjson);
					FactoryTools.getWriteObject(MainGuideActivity.mga.mapobject, MainGuideActivity.mga.path);
					((MainActivity) IFragment.fa).mPager.setCurrentItem(4);
					IFragment.getRefLogin();
					MainGuideActivity.mga.maplogin = mapjson;
					finish();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				super.handleMessage(msg);
			}
		};
		// Shown only after the handler exists and before the post, so the reply can always dismiss
		// it.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(RegisteredActivity4.this, "正在玩命登录...");
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("mobile", txt_user);
		parms.put("password", txt_pwd);
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "member/login", handler, RegisteredActivity4.this);
	}

}
