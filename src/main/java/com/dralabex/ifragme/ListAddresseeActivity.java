/*
 * Shows the member's delivery addresses in a pull-to-refresh list and lets them add, edit, delete
 * or mark one as default, each through a request to the address endpoints. getListAddressee
 * fetches the list for the logged-in memberid and replaces pagedata, which the inner adapter reads
 * directly for every row. Delete and set-default requests change that same list in place on
 * success and then notify the adapter. When launched with a "pagedata" extra the screen also acts
 * as a picker: tapping a row stores it in ConfirmOrderActivity.mapdata and closes. A rightward
 * swipe or the back image closes the screen, and onRestart reloads the list.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullToRefreshLayout.OnRefreshListener;
import com.beldeto.PullableListView;
import com.tool.FactoryTools;
import com.tool.HttpUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListAddresseeActivity extends Activity {
	private PullableListView listView;
	/**
	 * Shared by the initial loading dialog, the set-default confirmation and the delete and update
	 * progress dialogs, so each assignment replaces the previous reference.
	 */
	private Dialog MyLoadDialog;
	private TextView txt_titiles;
	private PullToRefreshLayout mPullListView;
	/**
	 * Replaced whole by each list response and edited in place by delete and set-default; the
	 * adapter reads pagedata.data by position, so every change here is followed by
	 * notifyDataSetChanged.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();
	private Gson gson = new Gson();
	private MyBaseAdapter mba = null;
	/**
	 * Starts at 1, is reset by pull-down and incremented by pull-up; the request never sends it,
	 * so here it only decides whether a response ends a refresh or a load-more.
	 */
	private int pages = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listaddressee);
		// Non-null only when the caller passed a "pagedata" extra; the row-click listener uses it
		// to decide whether this screen is picking an address for the order.
		@SuppressWarnings("unchecked")
		ListCommodity<Map<String, String>> newpagedata = (ListCommodity<Map<String, String>>) getIntent()
				.getSerializableExtra("pagedata");
		txt_titiles = (TextView) findViewById(R.id.txt_titiles);
		txt_titiles.setText("收货地址管理");
		((ImageView) findViewById(R.id.image_returns)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		((TextView) findViewById(R.id.txt_add)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adding is refused once pagedata.count equals 20; otherwise the editor receives
				// the number of loaded rows as "addrecount", for example "3" when three addresses
				// are listed.
				if (pagedata.count != 20) {
					Intent intent = new Intent(getApplicationContext(), AddresseeActivity.class);
					Map<String, String> mapaddr = new HashMap<String, String>();
					mapaddr.put("addrecount", pagedata.data.size() + "");
					intent.putExtra("mapaddress", (Serializable) mapaddr);
					startActivity(intent);
					overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				} else {
					Toast.makeText(getApplicationContext(), "对不起！最多只能添加20个收货地址", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 初始化listview以及监听
		mPullListView = (PullToRefreshLayout) findViewById(R.id.lis_pull);
		listView = (PullableListView) findViewById(R.id.pullablelistview);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.grayness)));
		listView.setDividerHeight(2);
		listView.setVerticalScrollBarEnabled(false);
		mba = new MyBaseAdapter();
		listView.setAdapter(mba);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside picker mode a row tap does nothing; edit, delete and default actions
				// live on the row's own buttons.
				if (newpagedata != null) {
					ConfirmOrderActivity.mapdata = pagedata.data.get(position);
					finish();
					overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				}
			}
		});
		mPullListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pages = 1;
				getListAddressee();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pages++;
				getListAddressee();
			}
		});
		// 默认显示加载框
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, null);
		getListAddressee();
	}

	private void getListAddressee() {
		// Created on the main thread, so handleMessage runs there and may touch views; the literal
		// "exception" marks a failed request, and any other error, such as malformed JSON, falls
		// to the catch and shows R.string.exceptions.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					MyLoadDialog.dismiss();
					String returnjson = msg.obj.toString();
					// pages == 1 covers the first load and a pull-down, any larger value a
					// pull-up, so the matching finish call ends the gesture that started the
					// request.
					if (pages == 1) {
						mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
					} else {
						mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
					if (returnjson.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
					} else {
						pagedata = gson.fromJson(returnjson, new TypeToken<ListCommodity<Map<String, String>>>() {
						}.getType());
						// An empty list swaps the pull layout for the lin_adderss view, and a
						// non-empty one swaps them back.
						if (pagedata.data.size() == 0) {
							mPullListView.setVisibility(View.GONE);
							findViewById(R.id.lin_adderss).setVisibility(View.VISIBLE);
						} else {
							mPullListView.setVisibility(View.VISIBLE);
							findViewById(R.id.lin_adderss).setVisibility(View.GONE);
						}
						String title = "收货地址管理(" + pagedata.data.size() + ")";
						SpannableString span = new SpannableString(title);// 创建文字
						// Index 6 is where "(" follows the six-character heading, so only the
						// count is resized to 15 dp: with 3 rows the title "收货地址管理(3)" has length
						// 9 and the span covers "(3)".
						span.setSpan(new AbsoluteSizeSpan(FactoryTools.dip2px(ListAddresseeActivity.this, 15)), 6,
								title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置大小
						txt_titiles.setText(span);
						mba.notifyDataSetChanged();// 刷新adapter
						// With exactly one address it is preselected for the order screen without
						// a tap.
						if (pagedata.data.size() == 1) {// 如果只有一个数据，就默认选中
							ConfirmOrderActivity.mapdata = pagedata.data.get(0);
						}
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		// Relies on MainGuideActivity.mga.maplogin holding the logged-in "memberid"; the request
		// carries no page number.
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "address/get", handler, this);

	}

	/**
	 * Deletes one address by addressid; the confirmation dialog passed in is closed only when the
	 * server reports no error, so after a failure it stays open.
	 */
	private void getdeleteaddressee(final Map<String, String> mapaddr, final Dialog dialog) {
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, "正在删除，请稍等...");
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (MyLoadDialog != null) {
						MyLoadDialog.dismiss();
					}
					if (msg.obj.toString().equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
					} else {
						Map<String, String> mapjson = gson.fromJson(msg.obj.toString(),
								new TypeToken<Map<String, String>>() {
								}.getType());
						// An empty "error" string means success and a non-empty one is shown as
						// is; a missing key makes get return null, and the resulting exception
						// lands in the catch.
						if (mapjson.get("error").equals("")) {
							Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
							// List.remove(Object) drops the first entry equal to mapaddr, the map
							// taken from pagedata.data in getView.
							pagedata.data.remove(mapaddr);
							mba.notifyDataSetChanged();
							dialog.dismiss();
							if (pagedata.data.size() == 0) {
								mPullListView.setVisibility(View.GONE);
								findViewById(R.id.lin_adderss).setVisibility(View.VISIBLE);
							} else {
								mPullListView.setVisibility(View.VISIBLE);
								findViewById(R.id.lin_adderss).setVisibility(View.GONE);
							}
							String title = "收货地址管理(" + pagedata.data.size() + ")";
							SpannableString span = new SpannableString(title);// 创建文字
							span.setSpan(new AbsoluteSizeSpan(FactoryTools.dip2px(ListAddresseeActivity.this, 15)),
									6, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置大小
							txt_titiles.setText(span);
							// When no address is left, or the deleted one was selected for the
							// order, the selection is cleared so it cannot point at a deleted entry.
							if (pagedata.data.size() == 0 || ConfirmOrderActivity.mapdata != null
									&& mapaddr.get("addressid").equals(ConfirmOrderActivity.mapdata.get("addressid"))) {
								ConfirmOrderActivity.mapdata = null;
							}
						} else {
							Toast.makeText(getApplicationContext(), mapjson.get("error"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		parms.put("addressid", mapaddr.get("addressid"));
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "address/delete", handler, this);
	}

	/**
	 * defmapaddr is the default among the rows drawn so far, null when none was drawn; on success
	 * every row gets state "0", a default not drawn yet too. The request always sends state "1"
	 * together with the row's own fields, so only the default flag is meant to change.
	 */
	private void getupdateaddressee(final Map<String, String> mapaddr, final Map<String, String> defmapaddr) {
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, "正在设置默认，请稍等...");
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (MyLoadDialog != null) {
						MyLoadDialog.dismiss();
					}
					if (msg.obj.toString().equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
					} else {
						Map<String, String> mapjson = gson.fromJson(msg.obj.toString(),
								new TypeToken<Map<String, String>>() {
								}.getType());
						if (mapjson.get("error").equals("")) {
							Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
							// The reset comes before marking mapaddr so the loop cannot clear the
							// new default; the adapter then redraws without another list request.
							for (Map<String, String> addr : pagedata.data) {
								addr.put("state", "0");
							}
							mapaddr.put("state", "1");
							mba.notifyDataSetChanged();
						} else {
							Toast.makeText(getApplicationContext(), mapjson.get("error"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		parms.put("phone", mapaddr.get("phone"));
		parms.put("address", mapaddr.get("address"));
		parms.put("name", mapaddr.get("name"));
		parms.put("tag", mapaddr.get("tag"));
		parms.put("state", "1");
		parms.put("addressid", mapaddr.get("addressid"));
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "address/update", handler, this);
	}

	// 设置滑动结束
	float x1 = 0, x2 = 0, y1 = 0, y2 = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		// On release, a move more than 50 px right with under 50 px of vertical drift either way
		// closes the screen and consumes the event: down at (100, 200) and up at (180, 230) gives
		// dx 80 and dy 30, so it closes; up at (180, 260) gives dy 60 and passes on. Running in
		// dispatchTouchEvent, it sees touches before the list and its buttons.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// 判断左右滑动
			if ((x2 - x1 > 50) && (y1 - y2 < 50) && (y2 - y1 < 50)) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Draws each address row from pagedata.data, records the default row in defmapaddr as rows are
	 * drawn, and wires the select, edit and delete buttons to the activity's request methods.
	 */
	private class MyBaseAdapter extends BaseAdapter {
		private Map<String, String> defmapaddr;
		private Drawable drawable = null;
		/**
		 * Icon edge of 25 dp in pixels, used as bounds for every compound drawable, since
		 * setCompoundDrawables draws a drawable only at bounds already set on it.
		 */
		private int pid = FactoryTools.dip2px(ListAddresseeActivity.this, 25);

		@Override
		public int getCount() {
			return pagedata.data.size();
		}

		@Override
		public Object getItem(int position) {
			return pagedata.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A new view is inflated and its children cached in the holder; a recycled one reuses
			// the holder from its tag. Recycled views keep earlier listeners, so each listener
			// below is set or cleared on every call.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(ListAddresseeActivity.this).inflate(R.layout.item_listaddressee,
						null);
				vh.txt_selectbuf = (TextView) convertView.findViewById(R.id.txt_selectbuf);
				vh.txt_eid = (TextView) convertView.findViewById(R.id.txt_eid);
				vh.txt_delete = (TextView) convertView.findViewById(R.id.txt_delete);
				vh.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				vh.txt_phone = (TextView) convertView.findViewById(R.id.txt_phone);
				vh.txt_label = (TextView) convertView.findViewById(R.id.txt_label);
				vh.txt_addressee = (TextView) convertView.findViewById(R.id.txt_addressee);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final Map<String, String> mapaddr = pagedata.data.get(position);
			vh.txt_name.setText(mapaddr.get("name"));
			vh.txt_phone.setText(mapaddr.get("phone"));
			vh.txt_label.setText(mapaddr.get("tag"));
			// Every "^" is stripped from the stored address before display.
			vh.txt_addressee.setText(mapaddr.get("address").replace("^", ""));
			// 设置编辑删除前面的图标
			drawable = getResources().getDrawable(R.drawable.i_lis8);
			drawable.setBounds(0, 0, pid, pid);
			vh.txt_eid.setCompoundDrawables(drawable, null, null, null);
			drawable = getResources().getDrawable(R.drawable.i_lis5);
			drawable.setBounds(0, 0, pid, pid);
			vh.txt_delete.setCompoundDrawables(drawable, null, null, null);
			// 当前的值是否是默认值
			if (mapaddr.get("state").equals("1")) {
				drawable = getResources().getDrawable(R.drawable.select_2_2);
				drawable.setBounds(0, 0, pid, pid);
				vh.txt_selectbuf.setCompoundDrawables(drawable, null, null, null);
				vh.txt_selectbuf.setOnClickListener(null);
				defmapaddr = mapaddr;
			} else {
				drawable = getResources().getDrawable(R.drawable.select_2);
				drawable.setBounds(0, 0, pid, pid);
				vh.txt_selectbuf.setCompoundDrawables(drawable, null, null, null);
				// Tapping a non-default selector asks for confirmation in a dialog held in
				// MyLoadDialog; confirming cancels it and sends the update, which replaces
				// MyLoadDialog with a progress dialog.
				vh.txt_selectbuf.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MyLoadDialog = MyProgressDialog.MyUpdateShowDialog(ListAddresseeActivity.this, "您确定要将该条地址设置为默认吗？",
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										MyLoadDialog.cancel();
										getupdateaddressee(mapaddr, defmapaddr);
									}
								}, false);
						MyLoadDialog.show();
					}
				});
			}
			vh.txt_eid.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), AddresseeActivity.class);
					// The row's own map goes to the editor as "mapaddress"; onRestart reloads the
					// list when this screen returns.
					intent.putExtra("mapaddress", (Serializable) mapaddr);
					startActivity(intent);
					overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				}
			});
			vh.txt_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MyProgressDialog.MyUpdateShowDialog(ListAddresseeActivity.this, "您确定要删除该条地址吗？", new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The confirm button's tag is cast to its dialog, which
							// getdeleteaddressee dismisses on success.
							getdeleteaddressee(mapaddr, (Dialog) v.getTag());
						}
					}, true).show();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView txt_selectbuf;
			TextView txt_eid;
			TextView txt_delete;
			TextView txt_name;
			TextView txt_phone;
			TextView txt_label;
			TextView txt_addressee;
		}
	}

	@Override
	protected void onRestart() {
		// Reloads on return from another screen so adds and edits made in AddresseeActivity
		// appear; the response replaces pagedata.
		getListAddressee();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so the
		// dialog MyLoadDialog last held is closed first.
		if (MyLoadDialog != null && MyLoadDialog.isShowing()) {
			MyLoadDialog.dismiss();
		}
		super.onDestroy();
	}

}
