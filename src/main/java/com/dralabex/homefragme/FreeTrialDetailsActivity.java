package com.dralabex.homefragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.braberia.MyProgressDialog;
import com.braberia.SquBodyPopup;
import com.cymero.MyPagerAdapter;
import com.dralabex.ifragme.LoginActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.entity.BabyDetails;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.tool.TimeTool;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 免费试用详情
 * "mapbrand" 为 tryout/get 的一行（Map，含 tryoutid）或首页广告的试用 id（Integer）。
 */
public class FreeTrialDetailsActivity extends Activity {
	private String tryoutid = "";
	private BabyDetails badyds = null;
	private Dialog MyLoadDialog;
	private SquBodyPopup sbp = null;
	private PopupWindow popup = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freetrialdetails);
		MainGuideActivity.mga.lisactivity.add(this);
		Serializable ob = getIntent().getSerializableExtra("mapbrand");
		if (ob instanceof Integer) {
			tryoutid = ob + "";
		} else {
			tryoutid = ((Map<String, String>) ob).get("tryoutid");
		}
		// 返回
		findViewById(R.id.image_vreturns).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		// 免费申请
		findViewById(R.id.txt_goumai).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (badyds == null) {
					return;
				}
				if (MainGuideActivity.mga.maplogin == null) {
					Intent intent = new Intent(FreeTrialDetailsActivity.this, LoginActivity.class);
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "请先登录哟", Toast.LENGTH_SHORT).show();
				} else if (badyds.prop == null || badyds.prop.size() == 0) {
					getConfirm("-1");
				} else {
					getSquBody();
				}
			}
		});
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		getLoadDate();
	}

	// 请求试用详情
	private void getLoadDate() {
		if (MainGuideActivity.mga.maplogin == null) {
			MainGuideActivity.mga.getMapObject();
		}
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					MyLoadDialog.dismiss();
					String json = msg.obj.toString();
					if (json.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					BabyDetails bd = new Gson().fromJson(json, BabyDetails.class);
					if (!bd.error.equals("")) {
						Toast.makeText(getApplicationContext(), bd.error, Toast.LENGTH_SHORT).show();
						return;
					}
					badyds = bd;
					getInitTrial();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("tryoutid", tryoutid);
		// 登录时带上 memberid，服务器据此给出 isapply
		if (MainGuideActivity.mga.maplogin != null) {
			parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		}
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "tryout/info", mHandler, this);
	}

	// 显示试用信息
	private void getInitTrial() {
		// 图片（小图），点击看大图
		final List<String> lisimg = badyds.getDetailsImg();
		final TextView txt_numbers = (TextView) findViewById(R.id.txt_numbers);
		ViewPager vPagers = (ViewPager) findViewById(R.id.vPagers);
		ViewGroup.LayoutParams lp = vPagers.getLayoutParams();
		lp.height = FactoryTools.getWindowManager(this)[1]; // 高度等于屏幕宽度
		vPagers.setLayoutParams(lp);
		List<View> listviews = new ArrayList<View>();
		for (int i = 0; i < lisimg.size(); i++) {
			ImageView img = new ImageView(this);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Picasso.with(this).load(lisimg.get(i)).placeholder(R.drawable.default_1).error(R.drawable.default_1).into(img);
			final int index = i;
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FreeTrialDetailsActivity.this, ImageSeeActivity.class);
					Object[] obj = { index, badyds.getDetailsImgD() };
					intent.putExtra("obj", (Serializable) obj);
					startActivity(intent);
				}
			});
			listviews.add(img);
		}
		vPagers.setAdapter(new MyPagerAdapter(listviews));
		txt_numbers.setText("1/" + lisimg.size());
		vPagers.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				txt_numbers.setText((position + 1) + "/" + lisimg.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		((TextView) findViewById(R.id.txt_titiles)).setText(badyds.title);
		// 原价（中划线），同试用列表
		TextView txt_ominprice = (TextView) findViewById(R.id.txt_ominprice);
		txt_ominprice.setText("¥" + badyds.maxprice);
		txt_ominprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		txt_ominprice.getPaint().setAntiAlias(true);
		// 限量N份
		SpannableString msp = new SpannableString("限量" + badyds.count + "份");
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
		web_view.loadUrl(badyds.contenturl);
		((LinearLayout) findViewById(R.id.lin_detail)).addView(web_view);
		// 已申请或已结束时不能再申请
		TextView txt_goumai = (TextView) findViewById(R.id.txt_goumai);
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
		popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f); // 弹出框关闭时 SquBodyPopup 恢复为 1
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
		mapdata.put("p_price", badyds.portattr.get(portattr).get("p_price"));
		mapdata.put("count", "1");
		intent.putExtra("mapdata", (Serializable) mapdata);
		startActivity(intent);
		overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
	}

	// 设置屏幕透明度 0.0-1.0
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onResume() {
		super.onResume();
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
