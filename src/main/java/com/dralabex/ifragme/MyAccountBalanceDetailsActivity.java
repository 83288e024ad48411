/*
 * Opens the detail screen for one balance transaction. The transaction map passed as the mapbrand
 * extra supplies the tradeid, which is sent with the member id to the trade/detail endpoint. The
 * reply is only written to the log, and nothing on screen is filled from it. A rightward swipe
 * closes the screen.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.tool.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 余额详细记录
 * 
 */
public class MyAccountBalanceDetailsActivity extends Activity {

	float x1, x2, y1, y2;// 手势的坐标
	
	Map<String, String> mapdata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccuntbalancedetails);

		// Unchecked cast of the Serializable extra. The map must contain tradeid, because
		// getLoadDate reads it at the end of onCreate.
		mapdata = (Map<String, String>) getIntent().getSerializableExtra("mapbrand");
		
		TextView txt_titiles = (TextView) findViewById(R.id.txt_titiles);
		txt_titiles.setText("明细详情");
		
		ImageView iv_re = (ImageView) findViewById(R.id.image_returns);
		iv_re.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		
		getLoadDate();
	}
	
	private void getLoadDate() {
		// Bound to the UI thread's queue; it only logs the reply string, and the generic toast
		// shows if reading or logging it throws.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					String str = (String) msg.obj;
					Log.e("资金变动详细记录", str);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("tradeid", mapdata.get("tradeid"));
		parms.put("userid", MainGuideActivity.mga.maplogin.get("memberid"));
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "trade/detail",
				mHandler, this);
	}
	
	/*
	 * 手势实现侧滑
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// Closes on more than 50 px of rightward travel with under 50 px of vertical drift;
			// returning true consumes the up event.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				overridePendingTransition(R.anim.push_in_right,
						R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
