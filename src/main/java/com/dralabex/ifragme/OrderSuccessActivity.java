/*
 * Shows the paid order's number and price and leads either to that order's details or back to the
 * first page of the main pager. On creation it sets the shared MainGuideActivity.mga.orderid flag
 * to 0, which OrderPayActivity.onRestart reads in order to redirect here. It also finishes every
 * activity held in MyOrderFormActivity.formActivity. A rightward swipe closes it.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dralabex.waywardpoint.MainActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;

import java.util.Map;

/**
 * 支付成功界面
 */
public class OrderSuccessActivity extends Activity {
	// 订单信息
	private Map<String, String> maporder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordersuccess);
		maporder = (Map<String, String>) getIntent().getSerializableExtra(
				"maporder");
		MainGuideActivity.mga.orderid = 0;
		// Finishes each order-list screen still held in the static list, so going back from here
		// does not land on one of them.
		for (int i = 0; i < MyOrderFormActivity.formActivity.size(); i++) {
			MyOrderFormActivity.formActivity.get(i).finish();
		}
		((TextView) findViewById(R.id.txt_ordernumber)).setText(maporder
				.get("ordernumber"));
		((TextView) findViewById(R.id.txt_price)).setText("\u00a5"
				+ maporder.get("strprice"));
		((TextView) findViewById(R.id.txt_orders))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderSuccessActivity.this,
								OrderDetailsActivity.class);
						// Passes the order's orderid string to the details screen; this page then
						// closes so that back skips it.
						intent.putExtra("orderid",
								maporder.get("orderid"));
						startActivity(intent);
						OrderSuccessActivity.this.finish();
						overridePendingTransition(R.anim.push_in_right,
								R.anim.push_in_left);
					}
				});
		((TextView) findViewById(R.id.txt_shopping))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes every activity in the shared lisactivity list, then selects page
						// 0 of the main pager before this screen finishes.
						for (Activity ac : MainGuideActivity.mga.lisactivity) {
							ac.finish();
						}
						MainActivity.mac.mPager.setCurrentItem(0);
						finish();
						overridePendingTransition(R.anim.push_in_right,
								R.anim.push_in_left);
					}
				});
	}

	float x1, x2, y1, y2;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = ev.getX();
			y1 = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			x2 = ev.getX();
			y2 = ev.getY();
			// Same rule as the payment page: more than 50 px to the right with less than 50 px of
			// vertical drift closes this screen and consumes the up event.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				overridePendingTransition(R.anim.push_in_right,
						R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
