/*
 * Runs first and decides where the app starts. It loads a serialized map from the app's files
 * directory and picks out the saved login map when a password is stored. It then opens either the
 * main screen or the guide screen and finishes itself. The instance stays reachable through the
 * static mga after finishing, and other screens read its maplogin, isExit and lisactivity as
 * shared state.
 */
package com.dralabex.waywardpoint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.bugly.crashreport.CrashReport;
import com.tool.FactoryTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainGuideActivity extends Activity {
	public static MainGuideActivity mga = null;
	private SharedPreferences preferences;
	private String isFirstIn;
	public Map<String, Object> mapobject = null;
	/**
	 * Null means no login; MainActivity and ShoppingBagFragment open LoginActivity for tab 4 while
	 * it is null.
	 */
	public Map<String, String> maplogin = null;
	public String path = null;
	public int orderid=-1;
	public Boolean isExit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getFilesDir().getPath()
						+ "/WaywardPoint/TableDate.obj";
		try {
			mga = MainGuideActivity.this;
			// A missing or unreadable file is caught here, leaving mapobject null until the check
			// below replaces it with an empty map.
			mapobject = (Map<String, Object>)  FactoryTools.getReadObject(path);
			MobclickAgent.openActivityDurationTrack(false);
			CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false); 
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if(mapobject==null){
			mapobject = new HashMap<String, Object>();
		}
		SharedPreferences sp = this.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		String pass = sp.getString("password", "").trim();
		// The login map is restored only when the "login" preferences hold a non-blank password.
		if (!pass.equals("")) {
			maplogin = (Map<String, String>) mapobject.get("登录");
		}
		isFirstIn = getSharedPreferences("first_prefs",
				Context.MODE_PRIVATE).getString("isFirstIn", "").trim();
		// The main screen opens only when the stored isFirstIn value equals the current app
		// version. Otherwise, for example after an update to a new version, the guide is shown
		// instead.
		if (isFirstIn.equals(FactoryTools.getVersion(MainGuideActivity.this))) {
			// 显示主界面
			setHomeActivity(0);
			finish();
		} else {
			// 显示新手引导
			Intent intent = new Intent(MainGuideActivity.this,
					GuideActivty.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		}
	}

	private void setHomeActivity(int state) {
		Intent intent = null;
		switch (state) {
		case 0:
			intent = new Intent(MainGuideActivity.this, MainActivity.class);
			break;
		case 1:// 品牌
			intent = new Intent(MainGuideActivity.this,BrandFragment.class);
			break;
		case 2:
			intent = new Intent(MainGuideActivity.this,
					ClassificationFragment.class);
			break;
		case 3:
			intent = new Intent(MainGuideActivity.this,
					ShoppingBagFragment.class);
			break;
		case 4:
			intent = new Intent(MainGuideActivity.this, IFragment.class);
			break;
		}
		isExit=false;
		intent.putExtra("selectindex", state + "");
		// REORDER_TO_FRONT brings an already running MainActivity forward instead of stacking a
		// new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(0, 0);

	}

	/**
	 * Reloads mapobject from the same file and sets maplogin from its "登录" entry, skipping the
	 * password check done in onCreate. maplogin becomes null if the entry is absent.
	 */
	public void getMapObject() {
		mga.path = mga.getFilesDir().getPath()
				+ "/WaywardPoint/TableDate.obj";
		try {
			mga.mapobject = (Map<String, Object>)  FactoryTools.getReadObject(mga.path);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if(mga.mapobject==null){
			mga.mapobject = new HashMap<String, Object>();
		}
		
		
		mga.maplogin = (Map<String, String>) mga.mapobject.get("登录");
	}

	/**
	 * Cleared by MainActivity.onRestart.
	 */
	public List<Activity> lisactivity = new ArrayList<Activity>();

}
