/*
 * Menu screen for the payment password. The back arrow closes it with a slide animation, and two
 * rows open the screens that change or reset the password. Each row passes a "strtype" array whose
 * first element is the screen title.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.waywardpoint.R;

/**
 * 功能描述: 支付密码<br>
 */
public class PayPasswordActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypassword);
		((TextView) findViewById(R.id.txt_titiles)).setText("支付密码");
		findViewById(R.id.image_returns).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.push_in_right,
								R.anim.push_in_left);
					}
				});
		/**
		 * 修改支付密码
		 */
		findViewById(R.id.rel_i1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent  inte =new Intent(PayPasswordActivity.this, PayPasswordSetActivity.class);
				// A three-element array: the title text followed by two empty strings.
				inte.putExtra("strtype", new String[] { "修改支付密码", "", "" });
				startActivity(inte);
				overridePendingTransition(R.anim.push_out_right,
						R.anim.push_out_left);
			}
		});
		/**
		 * 重置支付密码
		 */
		findViewById(R.id.rel_i2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Reset opens a different activity from change, but sends the same array shape
				// with its own title.
				Intent  inte =new Intent(PayPasswordActivity.this, MyAccountWithdrawalsActivity2.class);
				inte.putExtra("strtype", new String[] { "重置支付密码", "", "" });
				startActivity(inte);
				overridePendingTransition(R.anim.push_out_right,
						R.anim.push_out_left);
			}
		});
	}

	protected void onRestart() {
		// Clears MyAccountActivity.lisconext each time this screen restarts, for example after
		// returning from either child screen, and does so before super.onRestart.
		MyAccountActivity.lisconext.clear();
		super.onRestart();
	}

}
