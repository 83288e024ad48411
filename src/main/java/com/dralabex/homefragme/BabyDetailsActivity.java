/*
 * Product detail screen. The intent's "mapbrand" supplies goodid for a good/info request made
 * through DetailsHandler. The reply fills the image pager, prices, summary, a two-tab grid and two
 * detail fragments, and checks the collection state when logged in. Collect, add-to-bag and buy
 * run only after that reply and a login check; bag and buy go through an attribute/quantity popup
 * and a shared POST helper. Several static helpers take an Activity so another detail screen can
 * share them.
 */
package com.dralabex.homefragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.braberia.MyProgressDialog;
import com.braberia.SquBodyPopup;
import com.cymero.MyPagerAdapter;
import com.dralabex.fragme.BabyDetailsFragmentOne;
import com.dralabex.fragme.BabyDetailsFragmentTwo;
import com.dralabex.ifragme.ConfirmOrderActivity;
import com.dralabex.ifragme.LoginActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.entity.BabyDetails;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 宝贝详情
 * 收到 "mapbrand"（商品行 Map，至少含 goodid），从 good/info 取全部数据。
 */
public class BabyDetailsActivity extends FragmentActivity {
	public BabyDetails badyds = null; // 两个详情 Fragment 读取
	private Map<String, String> mapbrand = null;
	private Dialog MyLoadDialog;
	private String[] datalis = { "图文详情", "产品参数" };
	/**
	 * Index of the selected tab. It also indexes fragmentList, so datalis and fragmentList must
	 * list the tabs in the same order.
	 */
	private int selectindex = 0;
	private MyAdapter myadapter;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private ImageView img_collection;
	/**
	 * Current collection state; only setCollection changes it, and getAddCollection toggles from
	 * it.
	 */
	private Boolean iscollection = false;
	private SquBodyPopup sbp = null;
	/**
	 * Kept so a second tap while the popup is showing does not open another.
	 */
	private PopupWindow popup = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getInit(this, R.layout.activity_babydetails);
		// Must hold "goodid"; getLoadDate reads it right after onCreate.
		mapbrand = (Map<String, String>) getIntent().getSerializableExtra("mapbrand");
		// 购物袋
		findViewById(R.id.i_seah).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BabyDetailsActivity.this, ShoppingBagActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});
		// 收藏
		LinearLayout lin_collection = (LinearLayout) findViewById(R.id.lin_collection);
		img_collection = (ImageView) lin_collection.getChildAt(0);
		lin_collection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getLogin(BabyDetailsActivity.this, badyds)) {
					getAddCollection();
				}
			}
		});
		// 加入购物袋
		findViewById(R.id.txt_goshopping).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getLogin(BabyDetailsActivity.this, badyds)) {
					getSquBody(0);
				}
			}
		});
		// 立即购买
		findViewById(R.id.txt_goumai).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getLogin(BabyDetailsActivity.this, badyds)) {
					getSquBody(1);
				}
			}
		});
		// Shown before the request; DetailsHandler dismisses it on every reply path.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		getLoadDate();
	}

	// 设布局，登记 Activity，返回键（试用详情共用）
	static void getInit(final Activity act, int layout) {
		act.setContentView(layout);
		MainGuideActivity.mga.lisactivity.add(act);
		act.findViewById(R.id.image_vreturns).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				act.finish();
				act.overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
	}

	// 宝贝/试用信息未取到时不处理；未登录时去登录页。返回能否继续（试用详情共用）
	static boolean getLogin(Activity act, BabyDetails bd) {
		// A null bd means the detail reply has not arrived or failed, so taps are ignored without
		// a message.
		if (bd == null) {
			return false;
		}
		if (MainGuideActivity.mga.maplogin == null) {
			Intent intent = new Intent(act, LoginActivity.class);
			act.startActivity(intent);
			Toast.makeText(act.getApplicationContext(), "请先登录哟", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	// 请求宝贝详情
	private void getLoadDate() {
		Map<String, String> parms = new HashMap<String, String>();
		// memberid is added later in DetailsHandler.send when a login exists.
		parms.put("goodid", mapbrand.get("goodid"));
		new DetailsHandler(this, MyLoadDialog) {
			@Override
			void onDetails(BabyDetails bd) {
				// Must be set before getInitBady and getPanCollection, which both read badyds.
				badyds = bd;
				getInitBady();
				if (MainGuideActivity.mga.maplogin != null) {
					getPanCollection();
				}
			}
		}.send(parms, "good/info");
	}

	/**
	 * 详情请求及其回复（宝贝/试用共用）：关闭加载框，"exception" 或 error 时提示，
	 * 否则把 BabyDetails 交给 onDetails
	 */
	abstract static class DetailsHandler extends Handler {
		private Activity act;
		private Dialog dialog;

		DetailsHandler(Activity act, Dialog dialog) {
			this.act = act;
			this.dialog = dialog;
		}

		abstract void onDetails(BabyDetails bd);

		// 登录时带上 memberid，服务器记录足迹 / 给出 isapply
		void send(Map<String, String> parms, String url) {
			// With no stored login it first calls getMapObject, then checks again before adding
			// memberid.
			if (MainGuideActivity.mga.maplogin == null) {
				MainGuideActivity.mga.getMapObject();
			}
			if (MainGuideActivity.mga.maplogin != null) {
				parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
			}
			HttpUtils.sendGetMessage(parms, HttpUtils.path + url, this, act);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// Dismissed first so the dialog closes on every path, including a failed parse.
				dialog.dismiss();
				String json = msg.obj.toString();
				// "exception" is a plain-string reply, not JSON, so it is checked before Gson.
				if (json.equals("exception")) {
					Toast.makeText(act.getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
					return;
				}
				BabyDetails bd = new Gson().fromJson(json, BabyDetails.class);
				if (!bd.error.equals("")) {
					Toast.makeText(act.getApplicationContext(), bd.error, Toast.LENGTH_SHORT).show();
					return;
				}
				// Runs inside the try, so an error while showing the details also produces the
				// generic exceptions toast.
				onDetails(bd);
			} catch (Exception e) {
				Toast.makeText(act.getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	}

	// 显示宝贝信息
	private void getInitBady() {
		getInitImages(this, badyds);
		TextView txt_minprice = (TextView) findViewById(R.id.txt_minprice);
		// Equal prices show one value. Otherwise it shows a range, such as min "10" and max "20"
		// giving "¥10-20". The original price below follows the same rule, and a missing max
		// counts as equal.
		if (badyds.minprice.equals(badyds.maxprice)) {
			txt_minprice.setText("¥" + badyds.minprice);
		} else {
			txt_minprice.setText("¥" + badyds.minprice + "-" + badyds.maxprice);
		}
		// 原价（中划线）
		if (badyds.ominprice != null) {
			TextView txt_ominprice = (TextView) findViewById(R.id.txt_ominprice);
			if (badyds.omaxprice == null || badyds.ominprice.equals(badyds.omaxprice)) {
				txt_ominprice.setText("¥" + badyds.ominprice);
			} else {
				txt_ominprice.setText("¥" + badyds.ominprice + "-" + badyds.omaxprice);
			}
			txt_ominprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			txt_ominprice.getPaint().setAntiAlias(true);
		}
		((TextView) findViewById(R.id.summary)).setText(badyds.summary);
		// 图文详情 / 产品参数
		GridView grid_view = (GridView) findViewById(R.id.grid_view);
		myadapter = new MyAdapter();
		grid_view.setAdapter(myadapter);
		grid_view.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// One column per label, so both tabs sit side by side.
		grid_view.setNumColumns(datalis.length);
		grid_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the selected tab again does nothing. Otherwise the labels are redrawn
				// for the new highlight and the fragment visibility is switched.
				if (selectindex != position) {
					selectindex = position;
					myadapter.notifyDataSetChanged();
					getShowFragment();
				}
			}
		});
		// 两个 Fragment 放进 lin_detail，只显示选中的那个；badyds 已有值后才加入
		fragmentList.add(new BabyDetailsFragmentOne());
		// Added in tab order, so index 0 shows first and index 1 starts hidden.
		fragmentList.add(new BabyDetailsFragmentTwo());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment f : fragmentList) {
			ft.add(R.id.lin_detail, f);
		}
		ft.hide(fragmentList.get(1));
		// 数据是异步返回的，此时界面可能已保存状态
		ft.commitAllowingStateLoss();
	}

	/**
	 * 图片（小图）翻页，点击看大图，"n/m" 计数；再设标题（试用详情共用）
	 */
	static void getInitImages(final Activity act, final BabyDetails bd) {
		final List<String> lisimg = bd.getDetailsImg();
		final TextView txt_numbers = (TextView) act.findViewById(R.id.txt_numbers);
		ViewPager vPagers = (ViewPager) act.findViewById(R.id.vPagers);
		ViewGroup.LayoutParams lp = vPagers.getLayoutParams();
		lp.height = FactoryTools.getWindowManager(act)[1]; // 高度等于屏幕宽度
		vPagers.setLayoutParams(lp);
		List<View> listviews = new ArrayList<View>();
		for (int i = 0; i < lisimg.size(); i++) {
			ImageView img = new ImageView(act);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Picasso.with(act).load(lisimg.get(i)).placeholder(R.drawable.default_1).error(R.drawable.default_1).into(img);
			// Copied into a final local so each click listener keeps its own page index.
			final int index = i;
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(act, ImageSeeActivity.class);
					// The extra carries the tapped index and getDetailsImgD() together as an
					// Object[].
					Object[] obj = { index, bd.getDetailsImgD() };
					intent.putExtra("obj", obj);
					act.startActivity(intent);
				}
			});
			listviews.add(img);
		}
		vPagers.setAdapter(new MyPagerAdapter(listviews));
		txt_numbers.setText("1/" + lisimg.size());
		vPagers.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions start at 0. Example: page 2 of 5 shows "3/5".
				txt_numbers.setText((position + 1) + "/" + lisimg.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		((TextView) act.findViewById(R.id.txt_titiles)).setText(bd.title);
	}

	private void getShowFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Shows the selected fragment and hides the others in one transaction.
		for (int i = 0; i < fragmentList.size(); i++) {
			if (i == selectindex) {
				ft.show(fragmentList.get(i));
			} else {
				ft.hide(fragmentList.get(i));
			}
		}
		ft.commit();
	}

	// 设置收藏图标
	private void setCollection(boolean bol) {
		// Flag and icon change together, so the next toggle reads the state that is shown.
		iscollection = bol;
		img_collection.setImageResource(bol ? R.drawable.sou_bady1_1 : R.drawable.sou_bady1);
	}

	// 回复转为 Map；"exception" 或 error 时提示并返回 null
	private Map<String, String> getReply(Message msg) {
		String json = msg.obj.toString();
		if (json.equals("exception")) {
			Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
			return null;
		}
		// The reply is parsed as a flat string map, and an "error" value that is not empty is
		// shown as the toast. Callers treat null as "already reported".
		Map<String, String> mapjson = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
		if (!mapjson.get("error").equals("")) {
			Toast.makeText(getApplicationContext(), mapjson.get("error"), Toast.LENGTH_SHORT).show();
			return null;
		}
		return mapjson;
	}

	// 判断宝贝是否已收藏
	private void getPanCollection() {
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					Map<String, String> mapjson = getReply(msg);
					if (mapjson != null) {
						// The server's value must be the string "true"; anything else shows not
						// collected. Failures stay silent here, unlike getPost.
						setCollection(mapjson.get("iscollection").equals("true"));
					}
				} catch (Exception e) {
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("goodid", badyds.goodid + "");
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "collection/good/check", mHandler, this);
	}

	// 收藏 / 取消收藏
	private void getAddCollection() {
		// bol is the target state. It picks the add or delete path and the toast, and getPost
		// applies it to the icon only on success.
		boolean bol = !iscollection;
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("goodid", badyds.goodid + "");
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		getPost(bol ? "collection/good/add" : "collection/good/delete", parms, bol ? "收藏成功" : "已取消收藏", bol);
	}

	// 加入购物袋
	private void getAddCart(String portattr, String count) {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		parms.put("goodid", badyds.goodid + "");
		parms.put("count", count);
		parms.put("portattr", portattr);
		// null leaves the collection icon unchanged.
		getPost("cart/add", parms, "已加入购物袋", null);
	}

	/**
	 * POST 并提示结果
	 * @param ok 成功时的提示
	 * @param collection 成功时的收藏状态，null 为不改
	 */
	private void getPost(String url, Map<String, String> parms, final String ok, final Boolean collection) {
		// Opens a fresh loading dialog for each POST and stores it in MyLoadDialog, which the
		// handler and onDestroy dismiss.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					MyLoadDialog.dismiss();
					// The toast and any icon change happen only when getReply did not already
					// report a failure.
					if (getReply(msg) != null) {
						if (collection != null) {
							setCollection(collection);
						}
						Toast.makeText(getApplicationContext(), ok, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		HttpUtils.sendPostMessage(parms, HttpUtils.path + url, mHandler, this);
	}

	/**
	 * 选择属性和数量的弹出框
	 * @param type 0加入购物袋 1立即购买
	 */
	private void getSquBody(final int type) {
		// Ignores repeat taps while the popup is open.
		if (popup != null && popup.isShowing()) {
			return;
		}
		sbp = new SquBodyPopup();
		popup = sbp.InitSquBodyPopup(this, badyds, type == 0 ? "加入购物袋" : "立即购买", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// sbp.strsqu：所选属性组合（无属性为 "-1"），sbp.jcount：数量
				String jcount = sbp.jcount;
				// An empty quantity counts as 1.
				if (jcount == null || jcount.length() == 0) {
					jcount = "1";
				}
				Map<String, String> portattr = sbp.strsqu == null ? null : badyds.portattr.get(sbp.strsqu);
				// Checks run in order: first a chosen attribute combination present in
				// badyds.portattr, then a quantity of at least 1, then one no larger than that
				// combination's p_count. Example: quantity "5" with p_count "3" shows the stock
				// message.
				if (portattr == null) {
					Toast.makeText(getApplicationContext(), "请选择宝贝属性", Toast.LENGTH_SHORT).show();
				} else if (Integer.parseInt(jcount) < 1) {
					Toast.makeText(getApplicationContext(), "对不起！购买数量不能少于1", Toast.LENGTH_SHORT).show();
				} else if (Integer.parseInt(jcount) > Integer.parseInt(portattr.get("p_count"))) {
					Toast.makeText(getApplicationContext(), "对不起！购买数量超过库存量", Toast.LENGTH_SHORT).show();
				} else {
					// The popup closes only after all checks pass, so a rejected choice keeps it
					// open for correction.
					popup.dismiss();
					if (type == 0) {
						getAddCart(sbp.strsqu, jcount);
					} else {
						// 有促销时用促销价
						String p_price = portattr.get("p_price");
						if (badyds.activityid != null && badyds.activityid.length() != 0) {
							p_price = portattr.get("p_vprice");
						}
						// The order screen receives the good, the chosen combination, the unit
						// price picked above and the quantity in one HashMap.
						Intent intent = new Intent(BabyDetailsActivity.this, ConfirmOrderActivity.class);
						HashMap<String, String> mapdata = new HashMap<String, String>();
						mapdata.put("goodid", badyds.goodid + "");
						mapdata.put("title", badyds.title);
						mapdata.put("simg", badyds.simg);
						mapdata.put("portattr", sbp.strsqu);
						mapdata.put("p_price", p_price);
						mapdata.put("count", jcount);
						intent.putExtra("mapdata", mapdata);
						startActivity(intent);
						overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
					}
				}
			}
		});
		showPopup(this, popup);
	}

	// 弹出属性框并调暗屏幕，弹出框关闭时 SquBodyPopup 恢复为 1（试用详情共用）
	static void showPopup(Activity act, PopupWindow popup) {
		// Anchored to the bottom of the window's decor view.
		popup.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		lp.alpha = 0.5f;
		act.getWindow().setAttributes(lp);
	}

	// 标签适配器
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datalis.length;
		}

		@Override
		public Object getItem(int position) {
			return datalis[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView and restyles it on every call, so the highlight follows
			// selectindex after notifyDataSetChanged.
			if (convertView == null) {
				convertView = LayoutInflater.from(BabyDetailsActivity.this).inflate(R.layout.item_grdorder, null);
			}
			View view_notebook = convertView.findViewById(R.id.view_notebook);
			TextView txt_notebook = (TextView) convertView.findViewById(R.id.txt_notebook);
			txt_notebook.setText(datalis[position]);
			// The selected tab gets red text and a red underline view; the other tab gets black
			// text and no underline.
			if (selectindex == position) {
				txt_notebook.setTextColor(getResources().getColor(R.color.reds));
				view_notebook.setBackgroundColor(getResources().getColor(R.color.reds));
			} else {
				txt_notebook.setTextColor(Color.BLACK);
				view_notebook.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause, so this screen's time is counted
		// while it is in front.
		MobclickAgent.onPageStart("宝贝详情");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("宝贝详情");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog's window belongs to this activity, so a dialog still open is closed before
		// the activity goes away.
		if (MyLoadDialog != null && MyLoadDialog.isShowing()) {
			MyLoadDialog.dismiss();
		}
		super.onDestroy();
	}
}
