/*
 * Shows one order's details, fetched from the server by the order id in the launching intent, and
 * drives its cancel, pay and confirm-receipt actions. onCreate sends the order/info request, and
 * its handler parses the JSON into a ListOrder, keeps it in listorder and calls getInitOrder.
 * getInitOrder fills the header, status timeline, goods rows and bottom buttons according to the
 * order state. Cancelling posts order/close; confirming receipt first checks the pay password in
 * getZhiPwd and then posts order/confirm, and both reload the details on success. The shared
 * MainGuideActivity.mga.orderid is reset to -1 on create, and if it is found at 0 on restart the
 * order is reloaded.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListOrder;
import com.entity.ShoppingBag;
import com.dralabex.homefragme.BabyDetailsActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.braberia.MyProgressDialog;
import com.braberia.WpPayPassword;
import com.talrotro.ListNotificationManager;
import com.tool.HttpUtils;
import com.tool.MD5;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

//订单详情
public class OrderDetailsActivity extends Activity {

	/**
	 * Holds whichever dialog is current, loading spinner or confirmation prompt; each request
	 * replaces it, its handler dismisses it, and onDestroy dismisses it if it is still showing.
	 */
	private Dialog MyLoadDialog;
	/**
	 * Pay-password pad used only by the confirm-receipt flow; getZhiPwd's handler closes it once
	 * the check returns.
	 */
	private WpPayPassword wpp;

	/**
	 * Order id from the intent, sent with the info, close and confirm requests; getStringExtra
	 * gives null if the extra is absent, replacing this empty default.
	 */
	private		String orderid = "";
	/**
	 * Last successfully parsed order; getInitOrder reads total from here, and the pay button
	 * forwards its total, number and state.
	 */
	private ListOrder listorder = null;

	private BitmapUtils bitmapUtils = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetails);

		orderid = getIntent().getStringExtra("orderid");
		// Resets the shared flag so onRestart reloads only if the flag has been set to 0 since
		// this screen opened.
		MainGuideActivity.mga.orderid = -1;
		bitmapUtils = new BitmapUtils(this);
		wpp = new WpPayPassword(this);

		// Registers this screen in MyOrderFormActivity's shared list.
		MyOrderFormActivity.formActivity.add(this);

		((TextView) findViewById(R.id.txt_titiles)).setText("订单详情");
		((ImageView) findViewById(R.id.image_returns))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
						overridePendingTransition(R.anim.push_in_right,
								R.anim.push_in_left); // 一个退出屏幕的动画，一个进入屏幕的动画
					}
				});

		((TextView) findViewById(R.id.txt_gong))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Asks for confirmation first; only the listener passed here cancels the
						// prompt and posts the close request (operation 0).
						MyLoadDialog = MyProgressDialog
								.MyUpdateShowDialog(
										OrderDetailsActivity.this,
										"您确定要取消该条订单吗？",
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												MyLoadDialog.cancel();
												getOrderConfirmClose(0);
											}
										}, true);
						MyLoadDialog.show();
					}
				});

		// Spinner for the first load; the info handler dismisses it whatever the result.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		getOrderDetails();
	}

	// 订单详情
	private void getOrderDetails() {
		// Makes sure the login map is loaded before its memberid may be read below.
		if (MainGuideActivity.mga.maplogin == null) {
			MainGuideActivity.mga.getMapObject();
		}

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				try {
					// Dismissed first so the spinner never outlives an error return.
					MyLoadDialog.dismiss();
					String returnjson = msg.obj.toString();
					// A response of the literal text "exception" is treated as a failed request
					// and gets the generic error toast.
					if (returnjson.equals("exception")) {
						Toast.makeText(getApplicationContext(),
								R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}

					Gson gson = new Gson();
					Log.e("returnjson", returnjson);
					ListOrder lo = gson.fromJson(returnjson, ListOrder.class);
					// A non-empty error field means the server refused; the screen keeps its
					// previous content.
					if (!lo.error.equals("")) {
						Toast.makeText(getApplicationContext(), lo.error,
								Toast.LENGTH_SHORT).show();
						return;
					}

					// Stored before rendering because getInitOrder reads total through listorder
					// rather than lo.
					listorder = lo;
					getInitOrder(lo);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions,
							Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};

		Map<String, String> parms = new HashMap<String, String>();
		parms.put("orderid", orderid);

		// Prefers the notification manager's login map when it has one; otherwise falls back to
		// the guide activity's map loaded above.
		if (ListNotificationManager.maplogin == null) {
			parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		} else {
			parms.put("memberid", ListNotificationManager.maplogin.get("memberid"));
		}

		HttpUtils.sendGetMessage(parms, HttpUtils.path + "order/info", handler,
				OrderDetailsActivity.this);

	}

	private void getInitOrder(final ListOrder lo) {
		// Address parts are separated by ^ and the first four are joined. Fewer than four parts
		// throws, and the calling handler catches it and shows the generic error toast.
		String[] strsp = lo.address.split("\\^");
		((TextView) findViewById(R.id.txt_name)).setText("收货人：" + lo.name);
		((TextView) findViewById(R.id.txt_phone)).setText(lo.phone);
		((TextView) findViewById(R.id.txt_orderadderss)).setText("收货地址："
				+ strsp[0] + strsp[1] + strsp[2] + strsp[3]);
		if (lo.remark.length() != 0) {
			((TextView) findViewById(R.id.txt_orderremark)).setText("买家留言："
					+ lo.remark);
			findViewById(R.id.lin_orderremark).setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.txt_ordernumber)).setText(lo.ordernumber);
		((TextView) findViewById(R.id.txt_ordertimes1)).setText(lo.builddt);

		TextView txt_orstate = ((TextView) findViewById(R.id.txt_orderstate));

		// Each timestamp that is present reveals its row of the status timeline, so an order with
		// payment and delivery times shows those two rows only.
		if (lo.paymentdt != null) {
			findViewById(R.id.lin_state2).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txt_ordertimes2))
					.setText(lo.paymentdt);
		}
		if (lo.deliverydt != null) {
			findViewById(R.id.lin_state3).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txt_ordertimes3))
					.setText(lo.deliverydt);
			// Tracking can be opened only once there is a delivery time; the tracking row itself
			// is made visible below only for states 3 and 4.
			findViewById(R.id.lin_kuaidi).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(OrderDetailsActivity.this,LogisticsViewActivity.class);
							intent.putExtra("lpder",lo);
							startActivity(intent);
							overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
						}
					});
		}

		if (lo.confirmdt != null) {
			findViewById(R.id.lin_state4).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txt_ordertimes4))
					.setText(lo.confirmdt);
		}
		if (lo.closedt != null) {
			findViewById(R.id.lin_state5).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txt_ordertimes5)).setText(lo.closedt);
		}
		// State codes: 0 closed, 1 awaiting payment, 2 awaiting shipment, 3 shipped, 4 completed;
		// any other value leaves the status text as laid out.
		switch (lo.state) {
		case 0:
			txt_orstate.setText("订单关闭");
			break;
		case 1:
			txt_orstate.setText("等待付款");
			findViewById(R.id.txt_xia).setVisibility(View.VISIBLE);
			break;
		case 2:
			txt_orstate.setText("等待发货");
			break;
		case 3:
			txt_orstate.setText("已发货");
			findViewById(R.id.lin_kuaidi).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txt_kuaidi)).setText(lo.expresscompany+ "：" + lo.expressnumber);
			break;
		case 4:
			txt_orstate.setText("订单完成");
			findViewById(R.id.lin_kuaidi).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txt_kuaidi)).setText(lo.expresscompany+ "：" + lo.expressnumber);
			
			break;
		}

		LinearLayout lin_lisbrand = (LinearLayout) findViewById(R.id.lin_lisbrand);
		// Cleared first because a reload after cancel or confirm renders the same order again.
		lin_lisbrand.removeAllViews();
		for (final ShoppingBag sb : lo.goods) {
			View view_lisbrand = LayoutInflater.from(this).inflate(
					R.layout.item_shoppingbag, null);

			view_lisbrand.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailsActivity.this,BabyDetailsActivity.class);
					Map<String, String> mapbady = new HashMap<String, String>();
					mapbady.put("goodid", sb.goodid + "");
					intent.putExtra("mapbrand", (Serializable) mapbady);
					startActivity(intent);
					overridePendingTransition(R.anim.push_out_right,
							R.anim.push_out_left);
				}
			});

			// Normalised to empty so the checks and click handler below can call length and equals
			// without null tests.
			if (sb.cstate == null)
				sb.cstate = ""; // 无退款状态即未申请退款
			// The refund link stays hidden only when there is no refund status and the order is
			// neither awaiting shipment nor shipped; a goods row that has a status shows it in
			// every order state.
			if ((sb.cstate == null || sb.cstate.length() == 0)
					&& lo.state != 2 && lo.state != 3)
				;
			else {
				TextView txt_tuikuan = (TextView) view_lisbrand
						.findViewById(R.id.txt_tuikuan);
				txt_tuikuan.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				txt_tuikuan.setVisibility(View.VISIBLE);
				// 退款状态：4、6、7 退款关闭，5 已退款，其余非空值为退款中
				if(sb.cstate.equals("4")||sb.cstate.equals("6")||sb.cstate.equals("7"))
					txt_tuikuan.setText("退款关闭");
				else if(sb.cstate.equals("5"))//退款完成 
					txt_tuikuan.setText("退款完成");
				else if(sb.cstate.length()!=0)//退款中
					txt_tuikuan.setText("退款中");

				// 已有退款状态时查看售后详情，否则申请退款
				txt_tuikuan.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Goods with a refund status open the after-sales detail screen with that
						// status; goods without one open the refund application screen.
						if (sb.cstate.length() != 0) {
							Intent intent = new Intent(getApplicationContext(),
									CustomerServiceActivity2.class);
							Map<String, String> maporderbadys = new HashMap<String, String>();
							maporderbadys.put("ordergoodid", sb.ordergoodid);
							maporderbadys.put("state", lo.state + "");
							maporderbadys.put("cstate", sb.cstate);
							maporderbadys.put("ordernumber", lo.ordernumber);
							DecimalFormat fnum = new DecimalFormat("##0.00");
							// The row total is unit price times count; for example, price "19.9"
							// and count 3 give 59.7, formatted as "59.70".
							maporderbadys.put("price", fnum.format(Float.parseFloat(sb.price) * sb.count));
							intent.putExtra("maporderbady", (Serializable) maporderbadys);
							startActivity(intent);
							overridePendingTransition(R.anim.push_out_right,
									R.anim.push_out_left);
						} else {
							Intent intent = new Intent(OrderDetailsActivity.this,
									CustomerServiceActivity1.class);
							Map<String, String> mapbady = new HashMap<String, String>();
							mapbady.put("ordergoodid", sb.ordergoodid);
							mapbady.put("state", lo.state + "");
							mapbady.put("ordernumber", lo.ordernumber);
							DecimalFormat fnum = new DecimalFormat("##0.00");
							mapbady.put("price", fnum.format(Float.parseFloat(sb.price) * sb.count));
							intent.putExtra("maporderbady", (Serializable) mapbady);
							startActivity(intent);
							overridePendingTransition(R.anim.push_out_right,
									R.anim.push_out_left);
						}
					}
				});
			}

			view_lisbrand.setBackgroundColor(Color.WHITE);
			view_lisbrand.findViewById(R.id.vi_xian).setVisibility(View.VISIBLE);
			view_lisbrand.findViewById(R.id.img_select).setVisibility(View.GONE);
			
			// Placeholder shown while each goods image loads.
			bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
			bitmapUtils.display((ImageView) view_lisbrand
					.findViewById(R.id.img_shead), sb.simg);
			((TextView) view_lisbrand.findViewById(R.id.txt_title))
					.setText(sb.title);
			
			String colorsize = "";
			if (sb.prop != null && sb.prop.size() != 0) {
				// strsp is reused here. portattr holds one value per property, separated by _, and
				// each value is matched by index to prop: prop [color, size] with portattr
				// "red_XL" gives "color:red；size:XL", and the substring drops the leading
				// separator. Fewer values than properties throws.
				strsp = sb.portattr.split("\\_");
				for (int i = 0; i < sb.prop.size(); i++) {
					colorsize += "；" + sb.prop.get(i) + ":" + strsp[i];
				}
				colorsize = colorsize.substring(1);
			}
			((TextView) view_lisbrand.findViewById(R.id.txt_colorsize))
					.setText(colorsize);

			((TextView) view_lisbrand.findViewById(R.id.txt_badyprice))
					.setText("¥" + sb.price);
			((TextView) view_lisbrand.findViewById(R.id.txt_badycount))
					.setText("×" + sb.count);

			lin_lisbrand.addView(view_lisbrand);
		}

		TextView txt_price = ((TextView) findViewById(R.id.txt_price));
		// The size and colour spans cover indices 4 to 5 + length. Index 4 is ¥, after the three
		// label characters and the newline, so for total "12.50" the spans run from 4 to 10, the
		// end of the string.
		SpannableString msp = new SpannableString("合计：\n" + "¥" + listorder.total);
		msp.setSpan(new AbsoluteSizeSpan(18, true), 4,
				5 + listorder.total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.sred)),
				4, 5 + listorder.total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_price.setText(msp);
		findViewById(R.id.txt_zhifu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button's label decides the action: only state 3 sets the confirm-receipt
				// text below, and any other label opens payment.
				if (((TextView) arg0).getText().toString().equals("确定收货")) {
					MyLoadDialog = MyProgressDialog
							.MyUpdateShowDialog(
									OrderDetailsActivity.this,
									"您确定已收到货了吗？",
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											MyLoadDialog.cancel();
											// A member without a pay password is sent to set one,
											// and the confirm is abandoned.
											if (MainGuideActivity.mga.maplogin
													.get("issetpaypassword")
													.equals("false")) {
												Intent intent = new Intent(
														OrderDetailsActivity.this,
														PayPasswordSetActivity.class);
												String[] strtype = {
														"设置支付密码", "", "" };
												intent.putExtra("strtype",
														strtype);
												startActivity(intent);
												overridePendingTransition(
														R.anim.push_out_right,
														R.anim.push_out_left);
												Toast.makeText(
														getApplicationContext(),
														"请先设置支付密码",
														Toast.LENGTH_SHORT)
														.show();
												return;
											}

											// The entered password arrives as the tag of the view
											// passed to this listener.
											wpp.ShowPayPwd(getWindow()
													.getDecorView(),
													new OnClickListener() {
														@Override
														public void onClick(
																View v) {
															String pwd = (String) v
																	.getTag();
															getZhiPwd(pwd, lo);
														}
													}, "输入支付密码");
										}
									}, false);
					MyLoadDialog.show();
				} else {
					Intent intent = new Intent(OrderDetailsActivity.this,
							OrderPayActivity.class);
					Map<String, String> maporder = new HashMap<String, String>();
					maporder.put("orderid", orderid);
					maporder.put("strprice", listorder.total);
					maporder.put("ordernumber", listorder.ordernumber);
					maporder.put("state", listorder.state + "");
					intent.putExtra("maporder", (Serializable) maporder);
					startActivity(intent);
					overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
				}
			}
		});
		
		txt_price.setVisibility(View.VISIBLE);
		// State 1 shows pay and cancel; state 3 relabels the same button to confirm receipt and
		// hides the total; all other states hide both buttons.
		if (lo.state == 1) {
			findViewById(R.id.txt_zhifu).setVisibility(View.VISIBLE);
			findViewById(R.id.txt_gong).setVisibility(View.VISIBLE);
		} else if (lo.state == 3) {
			findViewById(R.id.txt_zhifu).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txt_zhifu)).setText("确定收货");
			findViewById(R.id.txt_gong).setVisibility(View.GONE);
			txt_price.setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.txt_zhifu).setVisibility(View.GONE);
			findViewById(R.id.txt_gong).setVisibility(View.GONE);
		}
	}

	/**
	 * Operation 0 posts order/close and any other value posts order/confirm. The same handler
	 * reports the result and reloads the order, so the rendered state and buttons update.
	 */
	private void getOrderConfirmClose(final int operation) {
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, "正在取消订单，请稍等....");
		// 申请处理
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				try {
					MyLoadDialog.dismiss();
					String returnjson = msg.obj.toString();
					if (returnjson.equals("exception")) {
						Toast.makeText(getApplicationContext(),
								R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}

					Gson gson = new Gson();
					ListOrder lo = gson
							.fromJson(returnjson, ListOrder.class);
					if (!lo.error.equals("")) {
						Toast.makeText(getApplicationContext(), lo.error,
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (operation == 0)
						Toast.makeText(getApplicationContext(), "订单已取消",
								Toast.LENGTH_SHORT).show();
					else{
						MyLoadDialog.dismiss();
						Toast.makeText(getApplicationContext(), "订单已确定",
								Toast.LENGTH_SHORT).show();
					}
					// The reload redraws the order in its new state, rebuilding the goods list
					// from scratch.
					getOrderDetails();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions,
							Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};

		Map<String, String> parms = new HashMap<String, String>();
		parms.put("orderid", orderid);
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));

		if (operation == 0) {
			HttpUtils.sendPostMessage(parms, HttpUtils.path
					+ "order/close", handler,
					OrderDetailsActivity.this);
		} else {
			HttpUtils.sendPostMessage(parms, HttpUtils.path
					+ "order/confirm", handler,
					OrderDetailsActivity.this);
		}
	}

	/**
	 * Checks the password on the server before confirming receipt; the value from MD5.md5crypt is
	 * sent in place of the entered text.
	 */
	private void getZhiPwd(String pwd, final ListOrder lo) {
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, "正在验证密码...");

		final Gson gson = new Gson();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					MyLoadDialog.dismiss();
					// The password pad closes on every response, so a wrong password needs a fresh
					// entry.
					wpp.ClosePayPwd();

					String returnjson = msg.obj.toString();
					if (returnjson.equals("exception")) {
						Toast.makeText(getApplicationContext(),
								R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}

					Map<String, String> mapdata = gson.fromJson(returnjson,
							new TypeToken<Map<String, String>>() {
							}.getType());

					// An error message takes precedence over the status; only an empty error with
					// a status other than "false" goes on to confirm. A missing key makes get
					// return null and throw into the catch.
					if (mapdata.get("error").length() != 0) {
						Toast.makeText(getApplicationContext(),
								mapdata.get("error"), Toast.LENGTH_SHORT).show();
						return;
					} else if (mapdata.get("status").equals("false")) {
						MyLoadDialog.dismiss();
						Toast.makeText(getApplicationContext(), "支付密码错误",
								Toast.LENGTH_SHORT).show();
						return;
					}

					getOrderConfirmClose(1);

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions,
							Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};

		Map<String, String> parms = new HashMap<String, String>();
		parms.put("paypassword", MD5.md5crypt(pwd));
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));

		HttpUtils.sendPostMessage(parms, HttpUtils.path
				+ "member/paypassword/check", handler,
				OrderDetailsActivity.this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Swipe back: the press position is stored on down and compared with the release position
		// on up.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// A rightward move of more than 50 pixels with under 50 of vertical drift closes the
			// screen and consumes the event. For example, down at (100, 200) and up at (170, 230)
			// gives 70 across and 30 down, so the screen closes.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Touch coordinates kept between the down and up events of one gesture.
	 */
	float x1, y1, x2, y2;

	@Override
	protected void onRestart() {
		// Reloads only when the shared flag is 0, then sets it back to -1 so later restarts do not
		// reload unless it is set to 0 again.
		if (MainGuideActivity.mga.orderid == 0) {
			MainGuideActivity.mga.orderid = -1;

			MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
			getOrderDetails();
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still showing when the activity is destroyed avoids a
		// leaked-window error.
		if (MyLoadDialog != null && MyLoadDialog.isShowing()) {
			MyLoadDialog.dismiss();
		}
		super.onDestroy();
	}
}
