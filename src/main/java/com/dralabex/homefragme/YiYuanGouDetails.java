/*
 * Shows one one-yuan purchase item, whose id comes from the "wishid" intent extra.
 * AsyncHttpUtils.getWishInfoGet fetches the item as a JSON map. On success it fills in the title,
 * progress and remaining count, a countdown, one banner image, two WebView pages behind a two-tab
 * strip, and the buy button. The buy button sends a logged-out user to login; otherwise it opens
 * ConfirmYiYuanGouActivity with a one-unit order. While scrolling, onScroll moves the tab strip
 * between two containers at the bottom edge of frame_head and fades in the header's background.
 */
package com.dralabex.homefragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.ifragme.LoginActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.entity.CycleMoble;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cymero.MyPagerAdapter;
import com.myscrollview.TopFloatScrollView;
import com.braberia.MyProgressDialog;
import com.braberia.cycleviewpager.CycleViewPager;
import com.tool.AsyncHttpUtils;
import com.tool.FactoryTools;
import com.tool.IOAuthReturnCallBack;
import com.tool.TimeTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的抢购  详细信息
 */
public class YiYuanGouDetails extends Activity implements TopFloatScrollView.OnScrollListener {
	private LinearLayout lin_head,lin_tab,lin_topfloat1,lin_topfloat2;
	private FrameLayout frame_head;
	private TopFloatScrollView topfloatScrollView = null;
	private CycleViewPager cvp;
	private TextView txt_title = null;
	private ProgressBar myProgressBar1;
	private Dialog MyLoadDialog = null;
	private ViewPager vpager_view;
	/**
	 * Set in onWindowFocusChanged. Until the window gains focus it is 0, so any scroll puts the
	 * tab strip into lin_topfloat1.
	 */
	private int searchLayoutTop;//商品详情高度
	private AsyncHttpUtils hxu = null;
	private int selectindex=0;
	/**
	 * Tab labels, in the same order as the ViewPager pages built in getLoadWiShInfoGet: item
	 * content first, then the second WebView.
	 */
	private String[] type={"图文详情","所有参与记录"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hxu = new AsyncHttpUtils(YiYuanGouDetails.this);
		setContentView(R.layout.activity_yiyuangoudetails);
		
		findViewById(R.id.image_vreturns).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YiYuanGouDetails.this.finish();
				YiYuanGouDetails.this.overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		
		String wishid = getIntent().getStringExtra("wishid");
		topfloatScrollView = (TopFloatScrollView) findViewById(R.id.top_scrollview);
		lin_topfloat1 = (LinearLayout)findViewById(R.id.lin_topfloat1);
		lin_topfloat2 = (LinearLayout)findViewById(R.id.lin_topfloat2);
		lin_head = (LinearLayout)findViewById(R.id.lin_head);
		lin_tab = (LinearLayout)findViewById(R.id.lin_tab);
		frame_head = (FrameLayout)findViewById(R.id.frame_head);
		txt_title = (TextView)findViewById(R.id.txt_title);
		myProgressBar1 = (ProgressBar)findViewById(R.id.myProgressBar1);
		vpager_view = (ViewPager)findViewById(R.id.vpager_view);
		ViewPager mViewpager = (ViewPager) findViewById(R.id.viewPager);
		LinearLayout layoutDots = (LinearLayout) findViewById(R.id.dotLayout);
		cvp = new CycleViewPager(YiYuanGouDetails.this, mViewpager, layoutDots);
		cvp.setAutoPlay(false);
		FrameLayout.LayoutParams bannerParams = (FrameLayout.LayoutParams) mViewpager.getLayoutParams();
		// The banner height is five sixths of the second value from FactoryTools.getWindowManager;
		// for a value of 1080 it is 900 px.
		bannerParams.height = FactoryTools.getWindowManager(YiYuanGouDetails.this)[1]*5/6;
		mViewpager.setLayoutParams(bannerParams);
		

		
		topfloatScrollView.setOnScrollListener(this);// 添加滚动监听
		// The header starts fully transparent; onScroll raises its alpha as the page scrolls.
		lin_head.getBackground().setAlpha(0);
		// The load dialog is dismissed in both the success and the failure callback.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(YiYuanGouDetails.this, null);
		getLoadWiShInfoGet(wishid);
	}
	
	private void getLoadWiShInfoGet(final String wishid) {
		hxu.getWishInfoGet(new IOAuthReturnCallBack() {
			public void onSuccess(String vlu, Gson gson) {
				MyLoadDialog.dismiss();
				Map<String, String> mapdata = gson.fromJson(vlu,new TypeToken<Map<String, String>>() {}.getType());
				// An empty "error" value means success; any other text is shown as-is. The reply
				// must contain the key, because equals is called on its value.
				if(!mapdata.get("error").equals("")){
					Toast.makeText(YiYuanGouDetails.this.getApplicationContext(), mapdata.get("error"), Toast.LENGTH_SHORT).show();
				}else{
					// The tabs are built only after a successful load.
					getAddTab();
					txt_title.setText(mapdata.get("title"));
					// price and nowprice must be integer strings. price sets the maximum and
					// nowprice sets the progress; with 100 and 37, the remaining count shown is
					// 63.
					myProgressBar1.setMax(Integer.parseInt(mapdata.get("price")));
					myProgressBar1.setProgress(Integer.parseInt(mapdata.get("nowprice")));
					TextView txt_canyizong = (TextView)findViewById(R.id.txt_canyizong);
					txt_canyizong.setText("总需"+mapdata.get("price")+"人次");
					TextView txt_shenyi = (TextView)findViewById(R.id.txt_shenyi);
					int left = Integer.parseInt(mapdata.get("price")) - Integer.parseInt(mapdata.get("nowprice"));
					// The label is drawn in grey and the remaining number in pink.
					Spanned span = Html.fromHtml("<font size=\"3\" color=\"#808080\">剩余</font><font size=\"3\" color=\"#e75280\">"+left+"</font>");
					txt_shenyi.setText(span);
					
					TextView txt_times = (TextView)findViewById(R.id.txt_times);
					// The countdown text is TimeTool.dateDiff of nowdt and enddt, both parsed with
					// the pattern shown.
					txt_times.setText(TimeTool.dateDiff(mapdata.get("nowdt"),mapdata.get("enddt"),"yyyy-MM-dd HH:mm:ss"));
					// Sets the countdown background to an alpha of 100 out of 255.
					txt_times.getBackground().setAlpha(100);
					
					// Page order here must match the order of the type tabs, because a tab click
					// selects the page with the same index.
					List<View> mListViews = new ArrayList<View>();
					WebView web_view = new WebView(YiYuanGouDetails.this);
					web_view.loadUrl(mapdata.get("contenturl"));
					mListViews.add(web_view);
					
					WebView web_view1 = new WebView(YiYuanGouDetails.this);
					web_view1.loadUrl("http://shop.example/api/member/agreement/service");
					mListViews.add(web_view1);
					
					vpager_view.setAdapter(new MyPagerAdapter(mListViews));
					
					
					//匹配图片数据
					List<CycleMoble> mImageUrl = new ArrayList<CycleMoble>();
					CycleMoble cm = new CycleMoble(); 
					cm.imgUrl = mapdata.get("simg") ;
					mImageUrl.add(cm);
					cvp.setImgUrl(mImageUrl, new CycleViewPager.OnImageClickListener() {
						public void setImgaeIntent(CycleMoble object) {
							Toast.makeText(YiYuanGouDetails.this.getApplicationContext(), "测试", Toast.LENGTH_SHORT).show();
						}
					});
					// 我要许愿：登录后去确认洗愿订单（一元购，每人次 1 元）
					findViewById(R.id.txt_goumai).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// A null login map means no one is logged in. The user is sent to
							// LoginActivity, and the confirm screen does not open.
							if (MainGuideActivity.mga.maplogin == null) {
								startActivity(new Intent(YiYuanGouDetails.this, LoginActivity.class));
								Toast.makeText(getApplicationContext(), "请先登录哟", Toast.LENGTH_SHORT).show();
								return;
							}
							// The order always carries one unit at 1.00, with the item id taken
							// from wishid.
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("tryoutid", wishid);
							data.put("title", mapdata.get("title"));
							data.put("simg", mapdata.get("simg"));
							data.put("portattr", "-1");
							data.put("p_price", "1.00");
							data.put("count", "1");
							Intent intent = new Intent(YiYuanGouDetails.this, ConfirmYiYuanGouActivity.class);
							intent.putExtra("mapdata", data);
							startActivity(intent);
							overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
						}
					});
				}
			}
			public void onFailure(String code, String msg) {
				MyLoadDialog.dismiss();
				Toast.makeText(YiYuanGouDetails.this.getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
			}
		}, wishid);
	}
	
	
	private void getAddTab() {
		// Each call rebuilds every tab from scratch, so a click only needs to change selectindex
		// and call this method again to move the highlight.
		lin_tab.removeAllViews();
		for (int i=0;i<type.length;i++) {
			LayoutInflater inflate = LayoutInflater.from(YiYuanGouDetails.this);
			View convertView = inflate.inflate(R.layout.item_grdorder, null);
			View view_notebook=convertView.findViewById(R.id.view_notebook);
			TextView txt_notebook = (TextView) convertView.findViewById(R.id.txt_notebook);
			txt_notebook.setText(type[i]);
			txt_notebook.setTextSize(16.f);
			int px=FactoryTools.dip2px(YiYuanGouDetails.this, 5);
			txt_notebook.setPadding(px, px, px, px);
			final int index=i;
			if (selectindex==i) {
				txt_notebook.setTextColor(getResources().getColor(R.color.reds));
				view_notebook.setBackgroundColor(getResources().getColor(R.color.reds));
			} else {
				txt_notebook.setTextColor(Color.BLACK);
				view_notebook.setBackgroundColor(Color.TRANSPARENT);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectindex=index;
					vpager_view.setCurrentItem(index);
					getAddTab();
				}
			});
			// A weight of 1 on each tab splits the strip's width evenly.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			convertView.setLayoutParams(params);
			lin_tab.addView(convertView);
		}
	}

	// 计算frame_head距离Scrollview顶部的高度
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// frame_head's bottom edge is read here because layout has run by the time the window
			// gains focus. It is read again on every focus gain.
			searchLayoutTop = frame_head.getBottom();
		}
	}
	
	@Override
	public void onScroll(int scrollY) {
		// 改变导航栏的父类容器
		if (scrollY >= searchLayoutTop) {
			if (lin_tab.getParent() != lin_topfloat1) {
				lin_topfloat2.removeView(lin_tab);
				lin_topfloat1.addView(lin_tab);
			}
		} else {
			if (lin_tab.getParent() != lin_topfloat2) {
				lin_topfloat1.removeView(lin_tab);
				lin_topfloat2.addView(lin_tab);
			}
		}
		// The alpha rises linearly from 0 to 255 as the scroll goes from 10 to 765, since 765 / 3
		// = 255; a scroll of 300 gives an alpha of 100. This reads the view's own getScrollY
		// rather than the scrollY argument.
		if(topfloatScrollView.getScrollY() <= 10){
			lin_head.getBackground().setAlpha(0);
		}else if(topfloatScrollView.getScrollY() <= 765){
			lin_head.getBackground().setAlpha(topfloatScrollView.getScrollY()/3);
		}else{
			lin_head.getBackground().setAlpha(255);
		}
	}

}
