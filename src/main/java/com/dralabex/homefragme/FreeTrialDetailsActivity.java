/*
 * Shows one free-trial item and lets the user apply for it. onCreate reads the trial id from the
 * "mapbrand" extra, wires the apply button and requests tryout/info. When the reply arrives, the
 * details are kept in badyds and getInitTrial fills in the price, quota, remaining time, intro
 * page and button state. An apply click passes a login check, then either goes straight to
 * ConfirmFreeTrialActivity with "-1" or first opens an attribute popup and passes on the chosen
 * combination. Every step after loading reads the badyds object that the request stored.
 */
package com.dralabex.homefragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.braberia.MyProgressDialog;
import com.braberia.SquBodyPopup;
import com.entity.BabyDetails;
import com.example.waywardpoint.R;
import com.tool.TimeTool;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 免费试用详情
 * "mapbrand" 为 tryout/get 的一行（Map，含 tryoutid）或首页广告的试用 id（Integer）。
 */
public class FreeTrialDetailsActivity extends Activity {
	private String tryoutid = "";
	/**
	 * Trial details from tryout/info; null until the request's onDetails runs.
	 */
	private BabyDetails badyds = null;
	private Dialog MyLoadDialog;
	private SquBodyPopup sbp = null;
	/**
	 * Popup now or last shown; getSquBody checks it so a second tap does not open another.
	 */
	private PopupWindow popup = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BabyDetailsActivity.getInit(this, R.layout.activity_freetrialdetails);
		Serializable ob = getIntent().getSerializableExtra("mapbrand");
		// An Integer id becomes its decimal text; any other extra is cast to a Map and its
		// "tryoutid" entry is used.
		if (ob instanceof Integer) {
			tryoutid = ob + "";
		} else {
			tryoutid = ((Map<String, String>) ob).get("tryoutid");
		}
		// 免费申请
		findViewById(R.id.txt_goumai).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When BabyDetailsActivity.getLogin returns false, the click does nothing further.
				if (!BabyDetailsActivity.getLogin(FreeTrialDetailsActivity.this, badyds)) {
					return;
				} else if (badyds.prop == null || badyds.prop.size() == 0) {
					getConfirm("-1");
				} else {
					getSquBody();
				}
			}
		});
		// The dialog is created before the request and handed to it; onDestroy dismisses it if it
		// is still showing.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		getLoadDate();
	}

	// 请求试用详情
	private void getLoadDate() {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("tryoutid", tryoutid);
		new BabyDetailsActivity.DetailsHandler(this, MyLoadDialog) {
			@Override
			void onDetails(BabyDetails bd) {
				// Stored before getInitTrial runs, because that method reads every field from
				// badyds.
				badyds = bd;
				getInitTrial();
			}
		}.send(parms, "tryout/info");
	}

	// 显示试用信息
	private void getInitTrial() {
		BabyDetailsActivity.getInitImages(this, badyds);
		// 原价（中划线），同试用列表
		TextView txt_ominprice = (TextView) findViewById(R.id.txt_ominprice);
		txt_ominprice.setText("¥" + badyds.maxprice);
		txt_ominprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		txt_ominprice.getPaint().setAntiAlias(true);
		// 限量N份
		SpannableString msp = new SpannableString("限量" + badyds.count + "份");
		// Colors only the number: "限量" fills indexes 0-1, so for count "30" the text is "限量30份"
		// and the span covers 2 to 4.
		msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.reds)), 2, badyds.count.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) findViewById(R.id.txt_freecount)).setText(msp);
		((TextView) findViewById(R.id.txt_applycount)).setText("已有" + badyds.applycount + "人申请");
		// 剩余时间；两个时间同为 yyyy-MM-dd HH:mm:ss，可直接按字符串比较
		boolean end = badyds.enddt.compareTo(badyds.nowdt) <= 0;
		TextView txt_times = (TextView) findViewById(R.id.txt_times);
		if (end) {
			txt_times.setText("试用已结束");
		} else {
			txt_times.setText(TimeTool.dateDiff(badyds.nowdt, badyds.enddt, "yyyy-MM-dd HH:mm:ss"));
		}
		// 试用介绍
		WebView web_view = new WebView(this);
		// The intro is a page loaded from contenturl into a WebView that is added to lin_detail at
		// runtime.
		web_view.loadUrl(badyds.contenturl);
		((LinearLayout) findViewById(R.id.lin_detail)).addView(web_view);
		// 已申请或已结束时不能再申请
		TextView txt_goumai = (TextView) findViewById(R.id.txt_goumai);
		// For the label, already applied takes precedence over ended; in both cases the button is
		// disabled and greyed.
		if ("true".equals(badyds.isapply) || end) {
			txt_goumai.setText("true".equals(badyds.isapply) ? "已申请" : "试用已结束");
			txt_goumai.setEnabled(false);
			txt_goumai.setBackgroundResource(R.drawable.but_grshapes);
		}
	}

	// 有属性时先选择属性
	private void getSquBody() {
		if (popup != null && popup.isShowing()) {
			return;
		}
		sbp = new SquBodyPopup();
		popup = sbp.InitSquBodyPopup(this, badyds, "确  定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// sbp.strsqu：所选属性组合
				if (sbp.strsqu == null || badyds.portattr.get(sbp.strsqu) == null) {
					Toast.makeText(getApplicationContext(), "请选择宝贝属性", Toast.LENGTH_SHORT).show();
				} else {
					popup.dismiss();
					getConfirm(sbp.strsqu);
				}
			}
		});
		BabyDetailsActivity.showPopup(this, popup);
	}

	/**
	 * 去确认试用订单
	 * @param portattr 属性组合，无属性为 "-1"
	 */
	private void getConfirm(String portattr) {
		Intent intent = new Intent(this, ConfirmFreeTrialActivity.class);
		HashMap<String, String> mapdata = new HashMap<String, String>();
		mapdata.put("tryoutid", tryoutid);
		mapdata.put("title", badyds.title);
		mapdata.put("simg", badyds.simg);
		mapdata.put("portattr", portattr);
		// The price is looked up in portattr under the same key that is passed on, so the
		// no-attribute path reads the entry stored under "-1".
		mapdata.put("p_price", badyds.portattr.get(portattr).get("p_price"));
		// A trial order always carries a quantity of one.
		mapdata.put("count", "1");
		intent.putExtra("mapdata", mapdata);
		startActivity(intent);
		overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name here must match the one in onPause so that start and end pair up.
		MobclickAgent.onPageStart("试用详情");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("试用详情");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (MyLoadDialog != null && MyLoadDialog.isShowing()) {
			MyLoadDialog.dismiss();
		}
		super.onDestroy();
	}
}
