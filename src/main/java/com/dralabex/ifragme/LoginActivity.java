/*
 * Shows a phone-and-password login form, fills the phone from the "login" preferences, and enables
 * the login button only when the phone field has exactly 11 characters and the password at least
 * 6. Pressing the button checks connectivity, hashes the password with MD5.md5crypt and posts
 * mobile and password to member/login through HttpUtils, whose reply arrives as a Message on a
 * main-thread Handler. On success the reply map is stored under "登录" in the shared
 * MainGuideActivity.mga.mapobject, written to mga.path, and the credentials are saved. A second
 * handler then adds the avatar bytes, rewrites the object and closes the screen.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.registered.RegisteredActivity1;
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

public class LoginActivity extends Activity {
	private EditText edit_user,edit_pwd;
	/**
	 * Kept for the whole activity so the reply handler can save the credentials after the request
	 * returns.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Loading dialog for a login request; closed by the handlers or by onDestroy.
	 */
	private Dialog MyLoadDialog;
	/**
	 * Static so RegisteredActivity1 can read it: set from preferences on create, set to "注册" for
	 * registration, or set to the typed phone for password change.
	 */
	public static String phones;
	public Dialog dialogs;
	private EditText selectedit;
	private ImageLoader imgload=new ImageLoader();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		SharedPreferences pref=getSharedPreferences("login", Context.MODE_PRIVATE);
		editor=pref.edit();
		final Button but_login=(Button) findViewById(R.id.but_login);
		edit_user=(EditText) findViewById(R.id.edit_user);
		edit_pwd=(EditText) findViewById(R.id.edit_pwd);
				// Trimmed stored account, empty before any login; it is put into the field only
				// after both watchers are attached, so the button state updates at once.
				phones=pref.getString("user", "").trim();
		
		//监测账号中输入框是否输入以及长度
		edit_user.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String edi_phone=edit_user.getText().toString();
				String edit_pwds=edit_pwd.getText().toString();

				// Both watchers recheck both fields, so the order of typing does not matter: an
				// 11-character phone with a 6-character password enables the button, and a
				// 10-character phone disables it.
				if(edi_phone.length()==11&&edit_pwds.length()>=6){
					but_login.setBackgroundResource(R.drawable.but_shapes);
					but_login.setEnabled(true);
				}else{
					but_login.setBackgroundResource(R.drawable.but_grshapes);
					but_login.setEnabled(false);
				}
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		edit_pwd.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String edi_phone=edit_user.getText().toString();
				String edit_pwds=edit_pwd.getText().toString();

				if(edi_phone.length()==11&&edit_pwds.length()>=6){
					but_login.setBackgroundResource(R.drawable.but_shapes);
					but_login.setEnabled(true);
				}else{
					but_login.setBackgroundResource(R.drawable.but_grshapes);
					but_login.setEnabled(false);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		//显示手机账号
		edit_user.setText(phones);
		//权限登录
		but_login.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v){
				
				// Both fields are trimmed, so spaces around the password are not part of the hash.
				String txt_user=edit_user.getText().toString().trim();
				String txt_pwd=edit_pwd.getText().toString().trim();
				
				//判断链接
				 if(!HttpUtils.isConnecting(LoginActivity.this)) 
				 	Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
				 else
					 getMangLogin(txt_user,MD5.md5crypt(txt_pwd));
				}
		});
		
		//跳转到注册
		TextView txt_reg=(TextView) findViewById(R.id.txt_regs);
		txt_reg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Registration gets a fixed marker instead of a phone, while the password-change
				// link passes the typed phone; both open RegisteredActivity1 and finish this
				// screen.
				phones="注册";
				Intent into=new Intent(LoginActivity.this,RegisteredActivity1.class);
				startActivity(into);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				finish();
			}
		});
		
		//跳转到修改密码
		TextView txt_wang=(TextView) findViewById(R.id.txt_wang);
		txt_wang.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				LoginActivity.phones=edit_user.getText().toString().trim();
				Intent into=new Intent(LoginActivity.this,RegisteredActivity1.class);
				startActivity(into);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				finish();
			}
		});
		
		//标题栏
		TextView txt_titiles=(TextView) findViewById(R.id.txt_titiles);
		txt_titiles.setText("登录");
		//返回上一页
		findViewById(R.id.image_returns).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
				
			}
		});
	}
	
	/**
	 * 登录请求
	 * @param txt_user 手机账号
	 * @param txt_pwd 加密后的密码
	 */
	private void getMangLogin(final String txt_user,final String txt_pwd){

		// On the success path this dialog is dismissed by handhead after the avatar step; on the
		// other exits it is dismissed by the reply handler.
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(this, null);
		
		// Makes sure the shared map is loaded before either handler writes into it.
		if(MainGuideActivity.mga.mapobject==null)
			MainGuideActivity.mga.getMapObject();
			
		
		
		// Runs on the main thread after a successful login; msg.obj holds the downloaded avatar
		// bitmap, or is null when sent with sendEmptyMessage because the reply had no head URL.
		final Handler handhead=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if(MyLoadDialog!=null)
							MyLoadDialog.dismiss();
						
						//保存头像信息
						MainGuideActivity.mga.mapobject.put("head", FactoryTools.getbyte((Bitmap) msg.obj));
						FactoryTools.getWriteObject(MainGuideActivity.mga.mapobject,MainGuideActivity.mga.path);
						
						// The reply handler has already stored the reply under this key, because
						// this handler's message is queued and handled only after that handler
						// returns.
						MainGuideActivity.mga.maplogin=(Map)MainGuideActivity.mga.mapobject.get("登录");
						//关闭本窗口
						finish();
						super.handleMessage(msg);
					}};
				Gson gson=new Gson();
		Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				try{
				// The text "exception" is treated as a failed request; any other text is parsed as
				// a flat map of strings.
				String str=msg.obj.toString();
				if(str.equals("exception")){
					Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
					if(MyLoadDialog!=null)
						MyLoadDialog.dismiss();
					return;
				}
				
				final Map<String, String> mapjson=gson.fromJson(str, new TypeToken<Map<String, String>>(){}.getType());
				
				// An empty "error" value means the login succeeded; any other value is shown as a
				// wrong user or password.
				if(mapjson.get("error").equals("")){//登录成功
					
					if(mapjson.get("head")==null||mapjson.get("head").length()==0){
						handhead.sendEmptyMessage(0);//无头像时同样保存并关闭本窗口
					}else{
						// The avatar is downloaded off the main thread, and the bitmap is handed
						// back to handhead.
						new Thread(){
							public void run() {
								Message msg=new Message();
								msg.obj=imgload.loadImageFromInternet(mapjson.get("head"));
								handhead.sendMessage(msg);
								this.interrupt();
							};
						}.start();
					}
					
					
					//保存用户账号以及密码
					editor.putString("user", txt_user);
					// The stored password is the MD5 hash, not the typed text.
					editor.putString("password", txt_pwd);
					editor.commit();
					
					// Stored here, before handhead runs, because handhead reads this entry back to
					// set maplogin.
					MainGuideActivity.mga.mapobject.put("登录", mapjson);
					FactoryTools.getWriteObject(MainGuideActivity.mga.mapobject,MainGuideActivity.mga.path);
					MainGuideActivity.mga.maplogin=mapjson;
					
				}else{//用户登错
					Toast.makeText(getApplicationContext(), "密码或用户名错误", Toast.LENGTH_SHORT).show();
					if(MyLoadDialog!=null)
						MyLoadDialog.dismiss();
					return;
				}
				}catch(Exception e){
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				super.handleMessage(msg);				
			}			
		};
		//提交登录信息
		Map<String,String> parms=new HashMap<String, String>();
		parms.put("mobile", txt_user);
		parms.put("password", txt_pwd);
		// The request is sent asynchronously, and its result comes back to handler.
		HttpUtils.sendPostMessage(parms, HttpUtils.path+"member/login", handler, LoginActivity.this);
		
	}
	
	@Override
	protected void onDestroy() {
		// Closes a dialog that is still showing when the screen ends, for example after the back
		// arrow is pressed during a request.
		if(MyLoadDialog!=null && MyLoadDialog.isShowing()) MyLoadDialog.dismiss();
		
		super.onDestroy();
	}


}
