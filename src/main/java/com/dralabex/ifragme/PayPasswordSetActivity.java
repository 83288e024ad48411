/*
 * Collects a six-digit payment password from an on-screen keypad and runs one step of a
 * multi-screen flow, picked by the first element of the "strtype" extra. When six digits are
 * entered, the step either checks the old password with the server, opens another instance of this
 * activity for the next step, or compares the entry with the earlier one and submits the new
 * password. The strtype array passes the step title, the first entry and an
 * old-password-or-captcha string down the chain. Each instance joins MyAccountActivity.lisconext,
 * so a successful submit can finish every screen in the chain.
 */
package com.dralabex.ifragme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 设置支付密码
 */
public class PayPasswordSetActivity extends Activity {
	/**
	 * Keypad labels by grid position: positions 0 to 8 are the digits 1 to 9, position 9 is the
	 * empty cell and position 10 is 0. The delete key at position 11 has no entry here.
	 */
	private String[] keys={"1","2","3","4","5","6","7","8","9","","0"};
	private Dialog MyLoadDialog;
	private TextView txt_tis;
	/**
	 * Six display cells, one dot per entered digit; the array entries are replaced each time
	 * ClearPayPwd rebuilds the row.
	 */
	private TextView[] listxt_paypwd =new TextView[6];
	/**
	 * Digits entered so far, from 0 to 6 characters; its length is also the index of the next cell
	 * to fill.
	 */
	private String strnumber="";
	
	/**
	 * Index 0 is the step title, index 1 is the first entry (used on the confirm step), and index
	 * 2 is the old password or captcha string handed to setZhiFuPwdDate.
	 */
	private String[] strtype=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_wppaypassword);
		strtype=getIntent().getStringArrayExtra("strtype");
		
		findViewById(R.id.in_clude).setVisibility(View.VISIBLE);
		findViewById(R.id.vi_gone).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.txt_titiles)).setText(strtype[0]);
		// Registered so that the success handler in setZhiFuPwdDate can finish this screen along
		// with the others in the flow.
		MyAccountActivity.lisconext.add(this);
		findViewById(R.id.image_returns).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayPasswordSetActivity.this.finish();
				overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
			}
		});
		txt_tis=(TextView)findViewById(R.id.txt_tis);
		TextView txt_paypwdtitles=(TextView)findViewById(R.id.txt_paypwdtitles);
		
		if(strtype[0].equals("修改支付密码")){
			txt_paypwdtitles.setText("请输入原支付密码");
		}else if(strtype[0].equals("设置支付密码")||strtype[0].equals("重置支付密码")){
			txt_paypwdtitles.setText("请输入支付密码");
		}else if(strtype[0].equals("确认支付密码")){
			txt_paypwdtitles.setText("请输入确认支付密码");
		}
		final GridView grid = (GridView) findViewById(R.id.gr_view);
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)grid.getLayoutParams();
		
		grid.setAdapter(new MyBaseAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// Digit branch: it skips the blank cell and the delete key, and ignores digits
				// once six are held. For example, with "12" held, tapping position 4 puts a dot in
				// cell 2 and makes "125".
				if(position!=11&&strnumber.length()!=6&&position!=9){
					listxt_paypwd[strnumber.length()].setText("●");
					strnumber+=keys[position];
				}else if(position==11&&strnumber.length()!=0){
					strnumber=strnumber.substring(0, strnumber.length()-1);
					listxt_paypwd[strnumber.length()].setText("");
					txt_tis.setVisibility(View.GONE);
				}
				// Checked after every tap, so the step also runs again on a tap that leaves six
				// digits unchanged.
				if(strnumber.length()==6){
					if(strtype[0].equals("修改支付密码")){
						getZhiPwd(strnumber);
					}else if(strtype[0].equals("设置支付密码")||strtype[0].equals("重置支付密码")){
						Intent ins=new Intent(PayPasswordSetActivity.this,PayPasswordSetActivity.class);
						// The next screen gets this entry at index 1 to compare against, and index
						// 2 is passed on unchanged.
						ins.putExtra("strtype", new String[]{"确认支付密码",strnumber,strtype[2]});
						startActivity(ins);
						overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
					}else if(strtype[0].equals("确认支付密码")){
						// On a mismatch the six digits stay in place; the user must delete digits
						// before a new entry is taken.
						if(!strnumber.equals(strtype[1])){
							txt_tis.setVisibility(View.VISIBLE);
							txt_tis.setText("两次支付密码不相同");
						}else{
							setZhiFuPwdDate(strnumber,strtype[2]);
						}
					}
				}
			}
		});
		// Builds the six cells before any tap can index listxt_paypwd.
		ClearPayPwd();
	}

	/**
	 * Empties the entry and rebuilds the row as six equal-weight cells. It runs on create, after a
	 * wrong old password and on restart.
	 */
	public void ClearPayPwd() {
		strnumber="";
		LinearLayout lin_paypwd=(LinearLayout)findViewById(R.id.lin_paypwd);
		lin_paypwd.removeAllViews();
		for (int i = 0; i < listxt_paypwd.length; i++) {
			LinearLayout lin_paypwdtxt=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_paypwdtxt, null);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
			lin_paypwdtxt.setLayoutParams(layoutParams);
			lin_paypwdtxt.setBackgroundResource(R.drawable.edit_shapes);
			TextView txt_paypwd=(TextView) lin_paypwdtxt.findViewById(R.id.txt_paypwd);
			listxt_paypwd[i]=txt_paypwd;
			lin_paypwd.addView(lin_paypwdtxt);
		}
	}
	/**
	 * Twelve grid cells: positions 0 to 10 show text from keys, and position 11 shows the delete
	 * image.
	 */
	private class MyBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 12;
		}

		@Override
		public Object getItem(int position) {
			return keys[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(PayPasswordSetActivity.this).inflate(R.layout.item_paypwdtxt,null);
				vh.txt_paypwd = (TextView) convertView.findViewById(R.id.txt_paypwd);
				vh.img_paypwd = (ImageView) convertView.findViewById(R.id.img_paypwd);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if(position<11){
				vh.txt_paypwd.setText(keys[position]);
				vh.txt_paypwd.setVisibility(View.VISIBLE);
				vh.img_paypwd.setVisibility(View.GONE);
			}else{
				vh.txt_paypwd.setVisibility(View.GONE);
				vh.img_paypwd.setVisibility(View.VISIBLE);
				vh.img_paypwd.setImageResource(R.drawable.pwddelete);
			}
			
			return convertView;
		}

		class ViewHolder{
			TextView txt_paypwd;
			ImageView img_paypwd;
		}
	}
	/**
	 * 验证支付密码并跳转
	 * @param pwd 原支付密码
	 */
	@SuppressLint("HandlerLeak")
	private void getZhiPwd(final String pwd){
		// Kept in a field so the response handler can dismiss it.
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(this, "正在验证密码...");
		final Gson mGson = new Gson();
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					MyLoadDialog.dismiss();
					String returnjson=msg.obj.toString();
					// The handler treats the literal reply "exception" as a failed request.
					if(returnjson.equals("exception")){
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					Map<String, String> mapdata = mGson.fromJson(returnjson,new TypeToken<Map<String, String>>(){}.getType());
					// A non-empty server error is shown first; otherwise status "false" means the
					// old password was wrong, and the cells are cleared for a retry. A reply
					// without these keys throws and ends in the generic toast.
					if(mapdata.get("error").length()!=0){
						Toast.makeText(getApplicationContext(),mapdata.get("error"), Toast.LENGTH_SHORT).show();
						return ;
					}else if(mapdata.get("status").equals("false")){
						txt_tis.setVisibility(View.VISIBLE);
						ClearPayPwd();
						txt_tis.setText("原支付密码错误");
						return;
					}
					Intent ins=new Intent(PayPasswordSetActivity.this,PayPasswordSetActivity.class);
					// The verified old password goes to the next step at index 2, so after
					// confirmation it reaches the update endpoint as the old password.
					ins.putExtra("strtype", new String[]{"设置支付密码",pwd,pwd});
					startActivity(ins);
					overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		// The password is sent only as its MD5.md5crypt form.
		parms.put("paypassword",MD5.md5crypt(pwd));
		parms.put("memberid",MainGuideActivity.mga.maplogin.get("memberid"));
		HttpUtils.sendPostMessage(parms, HttpUtils.path+"member/paypassword/check", mHandler, this);
	}
	/**
	 * 设置或重置（修改，找回）支付密码
	 * @param newpaypassword 新密码
	 * @param oldpaypassword 旧密码，或首字符后带验证码的7位字符串
	 */
	@SuppressLint("HandlerLeak")
	private void setZhiFuPwdDate(final String newpaypassword,final String oldpaypassword){
		final Gson mGson = new Gson();
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					// This path opens no dialog of its own, and MyLoadDialog is set only by
					// getZhiPwd, so it may still be null here.
					if(MyLoadDialog!=null){
					MyLoadDialog.dismiss();}
					String returnjson=(String) msg.obj;
					if(returnjson.equals("exception")){
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					final Map<String, String> mapdata = mGson.fromJson(returnjson,new TypeToken<Map<String, String>>(){}.getType());
					// An empty error means success: the login map is marked as having a payment
					// password, every registered screen is finished and the list is emptied.
					if(mapdata.get("error").length()==0){
						strnumber="";
						Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
						MainGuideActivity.mga.maplogin.put("issetpaypassword", "true");
						for (Activity activity : MyAccountActivity.lisconext) {
							activity.finish();
							overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
						}
						MyAccountActivity.lisconext.clear();
					}else{
						Toast.makeText(getApplicationContext(),mapdata.get("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid",MainGuideActivity.mga.maplogin.get("memberid"));
		// 长度为7时，首字符之后为验证码
		if(oldpaypassword.length()!=7){
			parms.put("newpaypassword",MD5.md5crypt(newpaypassword));
			parms.put("oldpaypassword",MD5.md5crypt(oldpaypassword));
			// An empty old password is sent as an empty string in place of its hash.
			if(oldpaypassword.length()==0){
				parms.put("oldpaypassword","");
			}
			HttpUtils.sendPostMessage(parms, HttpUtils.path+"member/paypassword/update", mHandler, this);
		}else{
			parms.put("paypassword",MD5.md5crypt(newpaypassword));
			parms.put("captcha",oldpaypassword.substring(1));
			HttpUtils.sendPostMessage(parms, HttpUtils.path+"member/paypassword/updatebycaptcha", mHandler, this);
			
		}
		// Only the parameter names are logged, not their values.
		Log.e("oldpaypassword", parms.keySet().toString());
	}
	@Override
	protected void onRestart() {
		// Returning to this screen from a later step clears any earlier entry, so input starts
		// over.
		ClearPayPwd();
		super.onRestart();
	}
}
