/*
 * Builds the account ("me") tab screen: a header with avatar and nickname, six count badges, menu
 * rows that open other screens, a version check and a bottom tab bar. onCreate inflates the layout
 * into the static messageLayout and stores the instance in fa before wiring listeners, because the
 * static getRefLogin and the callbacks reach views and context through those statics. Login state
 * lives in MainGuideActivity.mga: maplogin holds the current member map, and mapobject, written to
 * mga.path by FactoryTools.getWriteObject, keeps it under the login key plus cached avatar bytes
 * under "head". Credentials stored in the "login" preferences drive an automatic login at startup.
 */
package com.dralabex.waywardpoint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.homefragme.ListLogActivity;
import com.dralabex.ifragme.AboutActivity;
import com.dralabex.ifragme.BadyStateActivity;
import com.dralabex.ifragme.FeedbackActivity;
import com.dralabex.ifragme.ListAddresseeActivity;
import com.dralabex.ifragme.LoginActivity;
import com.dralabex.ifragme.MyAccountActivity;
import com.dralabex.ifragme.MyOrderFormActivity;
import com.dralabex.ifragme.PasswordUpdateActivity;
import com.dralabex.ifragme.PersonalDataActivity;
import com.dralabex.registered.RegisteredActivity1;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.braberia.MyProgressDialog;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tool.ApkUpdate;
import com.tool.AsyncHttpUtils;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.tool.IOAuthReturnCallBack;
import com.tool.ImageLoader;
import com.tool.MyApplicationJuHe;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class IFragment  extends Activity {
	/**
	 * Static so it outlives the instance; it holds the keys "user" and "password", and an empty
	 * password is what turns off the automatic login in onCreate.
	 */
	private static SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;
	private LinearLayout lin_tab = null;//底部菜单
	private TextView txt_updates = null;//版本检测
	/**
	 * Response of the last version check split on commas: index 0 is the version text and index 1
	 * the download address passed to ApkUpdate.
	 */
	private String[] JsonVersion = null;
	/**
	 * True only while a check the user started from the menu is pending, so the "no new version"
	 * toast shows for manual checks and not for the one run from onCreate.
	 */
	private boolean bolVersion = false;
	/**
	 * Static loading dialog created in onCreate; the count callbacks, the offline branch and
	 * onPause dismiss it when it is present.
	 */
	private static Dialog MyLoadDialog = null;
	private ImageLoader imgload = new ImageLoader();
	private BitmapUtils bitmapUtils = null;
	/**
	 * Root view of the screen, kept static so the static getRefLogin can reach the nickname view;
	 * it stays null until onCreate runs.
	 */
	private static LinearLayout messageLayout = null;//导航菜单具体内容
	/**
	 * Static reference to the running instance, used as the context by listeners, callbacks and
	 * getRefLogin.
	 */
	public static Activity fa = null;// 得到当前Activity
	/**
	 * strtitle, iconindex and selecticonindex are parallel arrays indexed by tab position;
	 * getAddTab loops over strtitle.length, so all three need the same length and order.
	 */
	private String[] strtitle = { "首页", "品牌", "分类", "购物袋", "我" };//导航菜单数组
	private int[] iconindex = { R.drawable.tab_1, R.drawable.tab_2, R.drawable.tab_3, R.drawable.tab_4, R.drawable.tab_5 };//导航图标数组
	private int[] selecticonindex = { R.drawable.tab_1_1, R.drawable.tab_2_2, R.drawable.tab_3_3, R.drawable.tab_4_4, R.drawable.tab_5_5 };//选中导航图标数组
	private AsyncHttpUtils hxu = null;//http链接访问
	/**
	 * Static so getRefLogin and the avatar download handler can both set the rounded avatar.
	 */
	public static ImageView img_heads = null;//登录头像
	public static TextView txt_nin = null;//登录昵称
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplicationJuHe.addActivity(IFragment.this);//添加到Activity堆栈里
		messageLayout = (LinearLayout) LayoutInflater.from(IFragment.this).inflate(R.layout.fragment_i, null);//实例主窗口内容控件
		setContentView(messageLayout);
		// fa has to be set before hxu, bitmapUtils and preferences are built from it and before
		// any listener or getRefLogin uses it.
		fa=IFragment.this;
		hxu = new AsyncHttpUtils(fa);
		bitmapUtils = new BitmapUtils(fa);
		preferences = fa.getSharedPreferences("login", Context.MODE_PRIVATE);
		editor = preferences.edit();
		//登录状态、注册
		TextView txt_logins = (TextView)messageLayout.findViewById(R.id.txt_logins);
		TextView txt_reg= (TextView)messageLayout.findViewById(R.id.txt_reg);

		MyApplicationJuHe.setActivitys(getIntent(),1);
		
		//我的订单
		messageLayout.findViewById(R.id.rel_i1).setOnClickListener(new MyOnclickLinstener(1));//跳入我的订单
		//收货地址管理
		messageLayout.findViewById(R.id.rel_i2).setOnClickListener(new MyOnclickLinstener(2));//跳入收货地址
		//账号管理
		messageLayout.findViewById(R.id.rel_i3).setOnClickListener(new MyOnclickLinstener(3));//跳入我的账户
		//版本检测（自动更新）
		messageLayout.findViewById(R.id.rel_i4).setOnClickListener(new MyOnclickLinstener(4));//版本检测
		//清除缓存
		messageLayout.findViewById(R.id.rel_i5).setOnClickListener(new MyOnclickLinstener(5));//清除缓存
		//意见反馈
		messageLayout.findViewById(R.id.rel_i6).setOnClickListener(new MyOnclickLinstener(6));//意见反馈
		//关于页面
		messageLayout.findViewById(R.id.rel_i7).setOnClickListener(new MyOnclickLinstener(7));//关于页面
		//修改密码
		messageLayout.findViewById(R.id.rel_i8).setOnClickListener(new MyOnclickLinstener(8));//修改密码
		//注销登录
		messageLayout.findViewById(R.id.rel_i9).setOnClickListener(new MyOnclickLinstener(9));//注销登录
		//我的钱包
		messageLayout.findViewById(R.id.rel_i12).setOnClickListener(new MyOnclickLinstener(12));//我的钱包
		messageLayout.findViewById(R.id.rel_i12).setVisibility(View.GONE);//隐藏此功能
		
		txt_logins.setOnClickListener(new MyOnclickLinstener(10));
		txt_reg.setOnClickListener(new MyOnclickLinstener(11));
		
		txt_updates = (TextView)messageLayout.findViewById(R.id.txt_updates);
		// Starts as "up to date" with the installed version; the version check handler swaps the
		// text and turns it red when the server reports a newer one.
		txt_updates.setText("（已是最新版本V"+FactoryTools.getVersion(fa)+"）");
		
		//自动批量登录
        if(!preferences.getString("password", "").trim().equals("")){
        	getMangLogin(preferences.getString("user", "").trim(), preferences.getString("password", "").trim());
        }
        ///登录头像
        img_heads = (ImageView)messageLayout.findViewById(R.id.img_heads);
        img_heads.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(fa,PersonalDataActivity.class);
			    fa.startActivity(intent);
			}
		});
        //设置
        messageLayout.findViewById(R.id.txt_she).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(fa,PersonalDataActivity.class);
			    fa.startActivity(intent);
			}
		});
        
        // The tab index arrives as a string extra; for example "4" selects the fifth entry, the
        // account tab, in getAddTab.
        int selectindex=Integer.parseInt(getIntent().getStringExtra("selectindex"));//记录当前页面位置
		lin_tab = (LinearLayout) findViewById(R.id.lin_tab);
		getAddTab(selectindex);//底部菜单动态赋值
		// Created before get6itemCount so the request's callbacks have a dialog to dismiss.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(IFragment.this, null);//实例提示信息窗口
		get6itemCount();
		
		InitBaoView();
		// getRefLogin needs messageLayout and img_heads, so it runs only after both have been
		// assigned above.
		getRefLogin();
		getJanUpdate();
	}
	
	/**
	 * 收藏、足迹及订单状态入口
	 */
	private void InitBaoView(){
        // Children 0, 2 and 4 of each row are the clickable entries; codes 24 to 26 open
        // BadyStateActivity tabs 1 to 3 and codes 27 to 29 open order tabs 1 to 3 in
        // MyOnclickLinstener.
        LinearLayout lin_bao1 = (LinearLayout)messageLayout.findViewById(R.id.lin_bao1);
        //收藏的宝贝
        lin_bao1.getChildAt(0).setOnClickListener(new MyOnclickLinstener(24));
        //关注的品牌
        lin_bao1.getChildAt(2).setOnClickListener(new MyOnclickLinstener(25));
        //我的足迹
        lin_bao1.getChildAt(4).setOnClickListener(new MyOnclickLinstener(26));
        
        LinearLayout lin_bao2 = (LinearLayout)messageLayout.findViewById(R.id.lin_bao2);
        //待付款
        lin_bao2.getChildAt(0).setOnClickListener(new MyOnclickLinstener(27));
        //待发货
        lin_bao2.getChildAt(2).setOnClickListener(new MyOnclickLinstener(28));
        //待收货
        lin_bao2.getChildAt(4).setOnClickListener(new MyOnclickLinstener(29));
        
	}
	
	/**
	 * 得到登录用户昵称
	 */
	public static void getRefLogin(){
		// Syncs the header and the saved file with maplogin: when it is null the login entry is
		// removed from mapobject, the file is rewritten, the nickname is hidden and push is
		// unregistered; otherwise maplogin is reloaded from the persisted login entry.
		if(MainGuideActivity.mga.maplogin==null){
			MainGuideActivity.mga.mapobject.remove("登录");//注销后文件中也不再保留登录信息
			FactoryTools.getWriteObject(MainGuideActivity.mga.mapobject,MainGuideActivity.mga.path);
        	if(messageLayout!=null)//“我”页面未打开过时没有昵称可隐藏
        		messageLayout.findViewById(R.id.txt_nin).setVisibility(View.GONE);
        	XGPushManager.unregisterPush(MainGuideActivity.mga);
        }else{
    		// Reassigns maplogin from the persisted entry, so whatever set maplogin before this
    		// call must also have stored the member map in mapobject under the login key.
    		MainGuideActivity.mga.maplogin=(Map<String, String>)MainGuideActivity.mga.mapobject.get("登录");
    		
    		//账号统计
            MobclickAgent.onProfileSignIn(MainGuideActivity.mga.maplogin.get("mobile"));

            //注册推送
            XGPushManager.registerPush(fa.getApplicationContext(), "rxd"+MainGuideActivity.mga.maplogin.get("memberid"),
                    new XGIOperateCallback() {
                        @Override
                        public void onSuccess(Object data, int flag) {
                        }
                        @Override
                        public void onFail(Object data, int errCode, String msg) {
                        }
                    });
        	messageLayout.findViewById(R.id.txt_nin).setVisibility(View.VISIBLE);
			// Reads the avatar bytes cached by the download handler in getMangLogin, so a
			// returning user sees the picture without a new download; a null bitmap leaves the
			// current image in place.
			Bitmap bit=FactoryTools.getbitmap((byte[]) MainGuideActivity.mga.mapobject.get("head"));//取小图片本地缓存
			if(bit!=null){
				//圆角显示
				img_heads.setImageBitmap(ImageLoader.toRoundCorner(bit,360));
			}
			txt_nin=(TextView)messageLayout.findViewById(R.id.txt_nin);
			txt_nin.setText(MainGuideActivity.mga.maplogin.get("nickname"));
		}
	}
	
	/**
	 * 版本更新
	 */
	private void getJanUpdate() {
		// The handler gets the response text in msg.obj; "exception" and "exceptions" are
		// sentinels that each show their own error toast instead of being parsed.
		Handler hand = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					String json = msg.obj.toString();
					if(json.equals("exception")){
						Toast.makeText(fa.getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}else if(json.equals("exceptions")){
						Toast.makeText(fa.getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
						return;
					}
					String[] jsons=json.split(",");//版本号,下载地址
					// Versions compare as integers after the dots are stripped: server "1.3.0"
					// becomes 130 and installed "1.2.9" becomes 129, so 130 > 129 opens the update
					// dialog.
					int newver=Integer.parseInt(jsons[0].trim().replaceAll("\\.", ""));//最新版本
					int ver=Integer.parseInt(FactoryTools.getVersion(fa).trim().replaceAll("\\.", ""));//当前版本
					if(newver > ver){//进行版本更新
						txt_updates.setTextColor(Color.RED);
						txt_updates.setText("（有新版本V"+jsons[0]+"）");
						// JsonVersion must be set before getApkUpdate, whose confirm button reads
						// the download address from index 1.
						JsonVersion=jsons;
						getApkUpdate();
						// The manual flag is reset on both outcomes so a later automatic check
						// stays silent.
						bolVersion=false;
					}else{
						txt_updates.setText("（已是最新版本V"+FactoryTools.getVersion(fa)+"）");
						if(bolVersion){
							Toast.makeText(fa.getApplicationContext(), "暂无新版本", Toast.LENGTH_SHORT).show();
							bolVersion=false;
						}
					}
				} catch (Exception e) {
					// Any parse failure, such as a response without a comma or a non-numeric
					// version, ends here with the generic error toast.
					Toast.makeText(fa.getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				
			}
		};
		
		// Sends a GET with no parameters to HttpUtils.paths; the answer comes back through hand.
		HttpUtils.sendGetMessage(null, HttpUtils.paths, hand, fa);
	}
	
	/**
	 * 更新应用
	 */
	private Dialog dig = null;
	/**
	 * dig is a field so the cancel listener, created inside this same call, can dismiss it.
	 */
	private void getApkUpdate() {
		dig = MyProgressDialog.MyUpdateShowDialog(fa, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirm button downloads the new package from the address saved by
						// the version check.
						ApkUpdate yiyiup = new ApkUpdate(JsonVersion[1],fa);
						yiyiup.setStart();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dig.dismiss();
					}
				});
		dig.show();
	}
	
	
	/**
	 * 6项订单统计
	 */
	@SuppressWarnings("unchecked")
	public void get6itemCount() {
		// Without a logged-in member it opens the login screen instead of requesting counts.
		if(MainGuideActivity.mga.maplogin==null){//去登录
			Intent intent = new Intent(fa,LoginActivity.class);
		    fa.startActivity(intent);
		    Toast.makeText(fa.getApplicationContext(), "请先登录哟", Toast.LENGTH_SHORT).show();
		}else if(!hxu.isConnecting(fa)) {//当前网络不可用
			if(MyLoadDialog!=null){
				MyLoadDialog.dismiss();
			}
			Toast.makeText(fa.getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
			return;
		}else{
			// The count request is keyed by the memberid of the current login.
			hxu.get6ItemCount(new IOAuthReturnCallBack() {

				@Override
				public void onSuccess(String result,Gson gson) {
					if(MyLoadDialog!=null){
						MyLoadDialog.dismiss();
					}
					// The result is a flat JSON object; keys good, brand, footmark, order1, order2
					// and order3 fill the six badges in order, each as the count, a newline and
					// its label, and a missing key shows as "null".
					Map<String,String> pagedata=gson.fromJson(result, new TypeToken<Map<String,String>>(){}.getType());
					((TextView)messageLayout.findViewById(R.id.txt_orderstate1)).setText(pagedata.get("good")+"\n收藏的宝贝");
					((TextView)messageLayout.findViewById(R.id.txt_orderstate2)).setText(pagedata.get("brand")+"\n关注的品牌");
					((TextView)messageLayout.findViewById(R.id.txt_orderstate3)).setText(pagedata.get("footmark")+"\n我的足迹");
					((TextView)messageLayout.findViewById(R.id.txt_orderstate4)).setText(pagedata.get("order1")+"\n待付款");
					((TextView)messageLayout.findViewById(R.id.txt_orderstate5)).setText(pagedata.get("order2")+"\n待发货");
			        ((TextView)messageLayout.findViewById(R.id.txt_orderstate6)).setText(pagedata.get("order3")+"\n待收货");
				}
			
				@Override
				public void onFailure(String code, String msg) {
					if(MyLoadDialog!=null){
						MyLoadDialog.dismiss();
					}
					Toast.makeText(fa.getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				
			}, MainGuideActivity.mga.maplogin.get("memberid"));
		}
	}
	
	/**
	 * 自动批量登录
	 */
	private void getMangLogin(final String txt_user,final String txt_pwd) {
		// Automatic login with the stored credentials; handler processes the login response and
		// handhead stores and shows the downloaded avatar, both on the UI thread where they were
		// created.
		final Gson gson = new Gson();
		//小头像下载
		final Handler handhead = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Caches the avatar as bytes in mapobject and rewrites the file; getRefLogin reads
				// these bytes on later starts.
				MainGuideActivity.mga.mapobject.put("head", FactoryTools.getbyte((Bitmap)msg.obj));//保存小头像
				//将数据写入文件 
				FactoryTools.getWriteObject(MainGuideActivity.mga.mapobject,MainGuideActivity.mga.path);
				img_heads.setImageBitmap(ImageLoader.toRoundCorner((Bitmap)msg.obj,360));
				super.handleMessage(msg);
			};
		};
		//登录下载
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				try {
					String result=msg.obj.toString();
					// "exception" is the no-network sentinel; the stored credentials are kept, so
					// the next start tries again.
					if(result.equals("exception")){
						//没有网络
						Toast.makeText(fa.getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					
					final Map<String,String> mapjson = gson.fromJson(result, new TypeToken<Map<String,String>>(){}.getType());
					// A non-empty error field means the server rejected the login: the saved
					// password is cleared, maplogin set to null and getRefLogin resets the header
					// and file, so the next launch does not retry.
					if(!mapjson.get("error").equals("")){
						Toast.makeText(fa.getApplicationContext(), "密码错误，请重新登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(fa,LoginActivity.class);
					    fa.startActivity(intent);
					    editor.putString("password", "");
					    editor.commit();
					    MainGuideActivity.mga.maplogin=null;
					    getRefLogin();
						return;
					}
					//小头像下载
					if(mapjson.get("head")!=null&&mapjson.get("head").length()!=0){
						// The avatar is fetched only when the response has a non-empty head
						// address, on a worker thread because Android forbids network calls on the
						// main thread; the bitmap returns through handhead.
						new Thread(){
							public void run() {
								//子线程异步操作，不能直接修改布局相关内容
								Message msg = new Message();
								//图片地址
								msg.obj = imgload.loadImageFromInternet(mapjson.get("head"));
								handhead.sendMessage(msg);
								interrupt();
							};
						}.start();
					}
					//记录登录用户名跟当前密码
					editor.putString("user", txt_user);
					// Credentials are saved only after the server accepted them, so the stored
					// pair always matches the last successful login.
					editor.putString("password", txt_pwd);
					editor.commit();
					
					//保存会员信息
					MainGuideActivity.mga.mapobject.put("登录", mapjson);
					//将数据写入文件 
					FactoryTools.getWriteObject(MainGuideActivity.mga.mapobject,MainGuideActivity.mga.path);
					
					// The whole response map is now both the persisted login entry and maplogin,
					// which getRefLogin and get6itemCount read.
					MainGuideActivity.mga.maplogin=mapjson;
					txt_nin.setText(mapjson.get("nickname"));//显示昵称
				} catch (Exception e) {
					Toast.makeText(fa.getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				super.handleMessage(msg);
			};
		};
		// The form fields mobile and password are posted to member/login under HttpUtils.path.
		Map<String,String> parms=new HashMap<String,String>();
		parms.put("mobile", txt_user);
		parms.put("password",txt_pwd);
		HttpUtils.sendPostMessage(parms,HttpUtils.path+"member/login" , handler, fa);
	}
	
	
	/**
	 * 底部菜单赋值
	 * @param selectindex 选中TAB位置
	 */
	private void getAddTab(final int selectindex){
		// Removing the old tab views first keeps repeated calls from duplicating the bar.
		lin_tab.removeAllViews();//清空所有
		for (int i = 0; i < strtitle.length; i++) {
			LinearLayout convertView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_menu, null);
			ImageView img_vi=(ImageView)convertView.getChildAt(0);
			ImageView img_vis=(ImageView)convertView.getChildAt(1);
			TextView txt_titles=(TextView)convertView.getChildAt(2);
			//判断是否是选中项
			if(selectindex==i){
				// The selected tab shows only img_vi with the highlighted icon and hides its
				// title; the others show the title plus img_vis with the normal icon.
				img_vi.setImageResource(selecticonindex[i]);
				txt_titles.setTextColor(getResources().getColor(R.color.reds));
				txt_titles.setVisibility(View.GONE);
				img_vi.setVisibility(View.VISIBLE);
				img_vis.setVisibility(View.GONE);
			}else{
				txt_titles.setTextColor(getResources().getColor(R.color.grays));
				txt_titles.setVisibility(View.VISIBLE);
				img_vi.setVisibility(View.GONE);
				img_vis.setVisibility(View.VISIBLE);
				img_vis.setImageResource(iconindex[i]);
			}
			txt_titles.setText(strtitle[i]);
			// A copy of i for the listener; tapping the tab already shown does nothing, any other
			// asks MainActivity.mac to switch pages.
			final int tabIndex=i;
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(selectindex!=tabIndex){
						MainActivity.mac.setHomeActivity(tabIndex);//切换页面
					}
				}
			});
			// Weight 1 on each item splits the bar width equally across the five tabs.
			convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
			lin_tab.addView(convertView);//添加dao控件中去
		}
	}
	
	
	/**
	 * 内部按钮事件
	 */
	private class MyOnclickLinstener implements OnClickListener{
		/**
		 * Action code fixed at construction; onClick switches on it, and codes with no case do
		 * nothing.
		 */
		private int typeindex=0;
		private Dialog diglog = null;
		public MyOnclickLinstener(int cols){
			this.typeindex=cols;
		}
		@Override
		public void onClick(View v) {
			switch(typeindex){
			// Codes 1 and 27 to 29 all open MyOrderFormActivity, with selectindex 0 for code 1 and
			// 1 to 3 for the others.
			case 1:
				Intent intent1 = new Intent(fa,MyOrderFormActivity.class);
				intent1.putExtra("selectindex", 0);
			    fa.startActivity(intent1);
			    fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				break;
			case 2:
				Intent intent = new Intent(fa,ListAddresseeActivity.class);
			    fa.startActivity(intent);
			    fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				break;
			case 3:
				Intent intent3 = new Intent(fa,MyAccountActivity.class);
			    fa.startActivity(intent3);
			    fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				break;
			case 4:
				// Setting bolVersion before the request makes the handler toast when no newer
				// version exists.
				bolVersion=true;
				getJanUpdate();
				Toast.makeText(fa.getApplicationContext(), "版本检测中...", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// Clears only the disk cache of bitmapUtils.
				bitmapUtils.clearDiskCache();
				Toast.makeText(fa.getApplicationContext(), "缓存已清除", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Intent intent4 = new Intent(fa,FeedbackActivity.class);
			    fa.startActivity(intent4);
			    fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				break;
			case 7:
				Intent intent5 = new Intent(fa,AboutActivity.class);
			    fa.startActivity(intent5);
			    fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				break;
			case 8:
				Intent intent6 = new Intent(fa,PasswordUpdateActivity.class);
			    fa.startActivity(intent6);
			    fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				break;
			case 9:
				// Logout asks for confirmation; on confirm it clears the saved password, sets
				// maplogin to null and calls getRefLogin, which drops the login entry from the
				// file and unregisters push, while the stored user name is kept.
				diglog = MyProgressDialog.MyUpdateShowDialog(fa, "您确定要注销登录吗？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						diglog.cancel();
						//将缓存登录基础信息内容 未null
						Intent intent = new Intent(fa,LoginActivity.class);
					    fa.startActivity(intent);
					    editor.putString("password", "");
					    editor.commit();
					    MainGuideActivity.mga.maplogin=null;
					    getRefLogin();
					}
				} , true);
				diglog.show();
				break;
			case 10:
				Intent intents = new Intent(fa,LoginActivity.class);
			    fa.startActivity(intents);
				break;
			case 11:
				// The static LoginActivity.phones is set to the registration marker before the
				// registration screen opens.
				LoginActivity.phones="注册";
				Intent intentz = new Intent(fa,RegisteredActivity1.class);
			    fa.startActivity(intentz);
				break;
			case 12:
				Intent intentb = new Intent(fa,ListLogActivity.class);
				fa.startActivity(intentb);
			    fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				break;
			case 24:
				// Codes 24 to 26 open BadyStateActivity with indexclass 1, 2 and 3.
				Intent intenta = new Intent(fa,BadyStateActivity.class);
				intenta.putExtra("indexclass", 1);
				fa.startActivity(intenta);
			    fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				break;
			case 25:
				Intent intentb1 = new Intent(fa,BadyStateActivity.class);
				intentb1.putExtra("indexclass", 2);
			    fa.startActivity(intentb1);
			    fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				break;
			case 26:
				Intent intentb2 = new Intent(fa,BadyStateActivity.class);
				intentb2.putExtra("indexclass", 3);
			    fa.startActivity(intentb2);
			    fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				break;
			case 27:
				Intent intent27 = new Intent(fa,MyOrderFormActivity.class);
				intent27.putExtra("selectindex", 1);
			    fa.startActivity(intent27);
			    fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				break;
			case 28:
				Intent intent28 = new Intent(fa,MyOrderFormActivity.class);
				intent28.putExtra("selectindex", 2);
			    fa.startActivity(intent28);
			    fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				break;
			case 29:
				Intent intent29 = new Intent(fa,MyOrderFormActivity.class);
				intent29.putExtra("selectindex", 3);
			    fa.startActivity(intent29);
			    fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				break;
			}
			
		}
	}
	
	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity with no transition animation and returns false; other keys
		// keep the default handling.
		boolean isbo=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 退出
			finish();
			overridePendingTransition(0, 0);
		} else {
			isbo= super.onKeyDown(keyCode, event);
		}
		return isbo;
	}
	
	@Override
    protected void onRestart() {
		// On return from another screen the counts are refreshed while still logged in; after a
		// logout the main activity switches to tab 0, the home page.
		if(MainGuideActivity.mga.maplogin!=null){
			get6itemCount();
		}else{
			MainActivity.mac.setHomeActivity(0);//首页
		}
	    super.onRestart();
	}
	
	@Override
	protected void onPause() {
		// Dismissing the loading dialog on pause keeps it from staying on screen while another
		// activity is in front.
		if(MyLoadDialog!=null){
			if(MyLoadDialog.isShowing()){//进度条取消显示
				MyLoadDialog.dismiss();
			}
		}
		super.onPause();
	}
}
