package com.dralabex.homefragme;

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

import java.io.Serializable;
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
	private int selectindex = 0;
	private MyAdapter myadapter;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private ImageView img_collection;
	private Boolean iscollection = false;
	private SquBodyPopup sbp = null;
	private PopupWindow popup = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babydetails);
		MainGuideActivity.mga.lisactivity.add(this);
		mapbrand = (Map<String, String>) getIntent().getSerializableExtra("mapbrand");
		// 返回
		findViewById(R.id.image_vreturns).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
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
				if (getLogin()) {
					getAddCollection();
				}
			}
		});
		// 加入购物袋
		findViewById(R.id.txt_goshopping).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getLogin()) {
					getSquBody(0);
				}
			}
		});
		// 立即购买
		findViewById(R.id.txt_goumai).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getLogin()) {
					getSquBody(1);
				}
			}
		});
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		getLoadDate();
	}

	// 宝贝信息未取到时不处理；未登录时去登录页。返回能否继续
	private boolean getLogin() {
		if (badyds == null) {
			return false;
		}
		if (MainGuideActivity.mga.maplogin == null) {
			Intent intent = new Intent(BabyDetailsActivity.this, LoginActivity.class);
			startActivity(intent);
			Toast.makeText(getApplicationContext(), "请先登录哟", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	// 请求宝贝详情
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
					getInitBady();
					if (MainGuideActivity.mga.maplogin != null) {
						getPanCollection();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("goodid", mapbrand.get("goodid"));
		// 登录时带上 memberid，服务器记录足迹
		if (MainGuideActivity.mga.maplogin != null) {
			parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		}
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "good/info", mHandler, this);
	}

	// 显示宝贝信息
	private void getInitBady() {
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
					Intent intent = new Intent(BabyDetailsActivity.this, ImageSeeActivity.class);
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
		TextView txt_minprice = (TextView) findViewById(R.id.txt_minprice);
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
		grid_view.setNumColumns(datalis.length);
		grid_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (selectindex != position) {
					selectindex = position;
					myadapter.notifyDataSetChanged();
					getShowFragment();
				}
			}
		});
		// 两个 Fragment 放进 lin_detail，只显示选中的那个；badyds 已有值后才加入
		fragmentList.add(new BabyDetailsFragmentOne());
		fragmentList.add(new BabyDetailsFragmentTwo());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment f : fragmentList) {
			ft.add(R.id.lin_detail, f);
		}
		ft.hide(fragmentList.get(1));
		// 数据是异步返回的，此时界面可能已保存状态
		ft.commitAllowingStateLoss();
	}

	private void getShowFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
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
		iscollection = bol;
		img_collection.setImageResource(bol ? R.drawable.sou_bady1_1 : R.drawable.sou_bady1);
	}

	// 判断宝贝是否已收藏
	private void getPanCollection() {
		final Gson gson = new Gson();
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					String json = msg.obj.toString();
					if (json.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					Map<String, String> mapjson = gson.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
					if (mapjson.get("error").equals("")) {
						setCollection(mapjson.get("iscollection").equals("true"));
					} else {
						Toast.makeText(getApplicationContext(), mapjson.get("error"), Toast.LENGTH_SHORT).show();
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
		final boolean bol = !iscollection;
		final Gson gson = new Gson();
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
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
					Map<String, String> mapjson = gson.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
					if (mapjson.get("error").equals("")) {
						setCollection(bol);
						Toast.makeText(getApplicationContext(), bol ? "收藏成功" : "已取消收藏", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), mapjson.get("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("goodid", badyds.goodid + "");
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		if (bol) {
			HttpUtils.sendPostMessage(parms, HttpUtils.path + "collection/good/add", mHandler, this);
		} else {
			HttpUtils.sendPostMessage(parms, HttpUtils.path + "collection/good/delete", mHandler, this);
		}
	}

	/**
	 * 选择属性和数量的弹出框
	 * @param type 0加入购物袋 1立即购买
	 */
	private void getSquBody(final int type) {
		if (popup != null && popup.isShowing()) {
			return;
		}
		sbp = new SquBodyPopup();
		popup = sbp.InitSquBodyPopup(this, badyds, type == 0 ? "加入购物袋" : "立即购买", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// sbp.strsqu：所选属性组合（无属性为 "-1"），sbp.jcount：数量
				String jcount = sbp.jcount;
				if (jcount == null || jcount.length() == 0) {
					jcount = "1";
				}
				Map<String, String> portattr = sbp.strsqu == null ? null : badyds.portattr.get(sbp.strsqu);
				if (portattr == null) {
					Toast.makeText(getApplicationContext(), "请选择宝贝属性", Toast.LENGTH_SHORT).show();
				} else if (Integer.parseInt(jcount) < 1) {
					Toast.makeText(getApplicationContext(), "对不起！购买数量不能少于1", Toast.LENGTH_SHORT).show();
				} else if (Integer.parseInt(jcount) > Integer.parseInt(portattr.get("p_count"))) {
					Toast.makeText(getApplicationContext(), "对不起！购买数量超过库存量", Toast.LENGTH_SHORT).show();
				} else {
					popup.dismiss();
					if (type == 0) {
						getAddCart(sbp.strsqu, jcount);
					} else {
						// 有促销时用促销价
						String p_price = portattr.get("p_price");
						if (badyds.activityid != null && badyds.activityid.length() != 0) {
							p_price = portattr.get("p_vprice");
						}
						Intent intent = new Intent(BabyDetailsActivity.this, ConfirmOrderActivity.class);
						HashMap<String, String> mapdata = new HashMap<String, String>();
						mapdata.put("goodid", badyds.goodid + "");
						mapdata.put("title", badyds.title);
						mapdata.put("simg", badyds.simg);
						mapdata.put("portattr", sbp.strsqu);
						mapdata.put("p_price", p_price);
						mapdata.put("count", jcount);
						intent.putExtra("mapdata", (Serializable) mapdata);
						startActivity(intent);
						overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
					}
				}
			}
		});
		popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f); // 弹出框关闭时 SquBodyPopup 恢复为 1
	}

	// 加入购物袋
	private void getAddCart(String portattr, String count) {
		final Gson gson = new Gson();
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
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
					Map<String, String> mapjson = gson.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
					if (mapjson.get("error").equals("")) {
						Toast.makeText(getApplicationContext(), "已加入购物袋", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), mapjson.get("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		parms.put("goodid", badyds.goodid + "");
		parms.put("count", count);
		parms.put("portattr", portattr);
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "cart/add", mHandler, this);
	}

	// 设置屏幕透明度 0.0-1.0
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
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
			if (convertView == null) {
				convertView = LayoutInflater.from(BabyDetailsActivity.this).inflate(R.layout.item_grdorder, null);
			}
			View view_notebook = convertView.findViewById(R.id.view_notebook);
			TextView txt_notebook = (TextView) convertView.findViewById(R.id.txt_notebook);
			txt_notebook.setText(datalis[position]);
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
		if (MyLoadDialog != null && MyLoadDialog.isShowing()) {
			MyLoadDialog.dismiss();
		}
		super.onDestroy();
	}
}
