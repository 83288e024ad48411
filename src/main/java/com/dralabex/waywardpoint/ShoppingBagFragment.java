/*
 * Shows the shopping bag as its own activity with a hand-built five-tab bar, highlighting the tab
 * whose index arrives in the "selectindex" extra. Page content is handed to a
 * ShoppingBagFragmentActivity kept in the static sfa. onCreate must set sfa before onRestart,
 * onPause or MainActivity's page listener use it. Tab taps go back through
 * MainActivity.mac.setHomeActivity, so a MainActivity instance has to exist.
 */
package com.dralabex.waywardpoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.ifragme.LoginActivity;
import com.example.waywardpoint.R;
import com.tool.MyApplicationJuHe;
import com.umeng.analytics.MobclickAgent;

public class ShoppingBagFragment extends Activity {
	private LinearLayout lin_tab;
	/**
	 * Parallel per-tab arrays matching MainActivity's, so both tab bars look the same.
	 */
	private String[] strtitle = { "首页", "品牌", "分类", "购物袋", "我" };
	private int[] iconindex = { R.drawable.tab_1, R.drawable.tab_2,
			R.drawable.tab_3, R.drawable.tab_4, R.drawable.tab_5 };
	private int[] selecticonindex = { R.drawable.tab_1_1, R.drawable.tab_2_2,
			R.drawable.tab_3_3, R.drawable.tab_4_4, R.drawable.tab_5_5 };
	public static ShoppingBagFragmentActivity sfa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout lin = (LinearLayout) LayoutInflater.from(
				ShoppingBagFragment.this).inflate(
				R.layout.fragment_shoppingbag, null);
		setContentView(lin);
		MyApplicationJuHe.addActivity(this);
		sfa = new ShoppingBagFragmentActivity();
		// The extra is required here; unlike MainActivity there is no default, so a missing or
		// non-numeric value makes parseInt throw.
		int selectindex = Integer.parseInt(getIntent().getStringExtra(
				"selectindex"));
		lin_tab = (LinearLayout) findViewById(R.id.lin_tab);
		getAddTab(selectindex);
		sfa.onCreateView(lin, ShoppingBagFragment.this);
		MyApplicationJuHe.setActivitys(getIntent(), 1);
		findViewById(R.id.txt_guang).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Sends the user to the home tab, index 0.
						MainActivity.mac.setHomeActivity(0);
					}
				});
	}

	private void getAddTab(final int selectindex) {
		// Rebuilds the bar from scratch; each item_menu view gets selected or normal styling the
		// same way MainActivity's adapter does.
		lin_tab.removeAllViews();
		for (int i = 0; i < strtitle.length; i++) {
			LinearLayout convertView = (LinearLayout) LayoutInflater.from(
					ShoppingBagFragment.this).inflate(R.layout.item_menu, null);
			ImageView img_vi = (ImageView) convertView.getChildAt(0);
			ImageView img_vis = (ImageView) convertView.getChildAt(1);
			TextView txt_titles = (TextView) convertView.getChildAt(2);
			if (selectindex == i) {
				img_vi.setImageResource(selecticonindex[i]);
				txt_titles.setTextColor(ShoppingBagFragment.this.getResources()
						.getColor(R.color.reds));
				txt_titles.setVisibility(View.GONE);
				img_vi.setVisibility(View.VISIBLE);
				img_vis.setVisibility(View.GONE);
			} else {
				txt_titles.setTextColor(ShoppingBagFragment.this.getResources()
						.getColor(R.color.grays));
				txt_titles.setVisibility(View.VISIBLE);
				img_vi.setVisibility(View.GONE);
				img_vis.setVisibility(View.VISIBLE);
				img_vis.setImageResource(iconindex[i]);
			}
			txt_titles.setText(strtitle[i]);
			// Copied into a final local so that each listener keeps its own index.
			final int tabIndex = i;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					if (tabIndex == 4
							&& MainGuideActivity.mga.maplogin == null) {
						Intent intent = new Intent(
								ShoppingBagFragment.this,LoginActivity.class);
						startActivity(intent);
						Toast.makeText(getApplicationContext(), "请先登录哟",
								Toast.LENGTH_SHORT).show();
					} else {
						// Tapping the tab that is already selected does nothing.
						if (selectindex != tabIndex) {
							MainActivity.mac
									.setHomeActivity(tabIndex);
						}
					}
				}
			});
			// A weight of 1 on every item splits the bar's width equally across the five tabs.
			convertView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			lin_tab.addView(convertView);

		}

	}

	@Override
	protected void onRestart() {
		// Calls sfa.getLoadDate each time the activity returns from the stopped state, before the
		// framework's restart handling runs.
		sfa.getLoadDate();
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking named "购物袋" (shopping bag), ended in onPause.
		MobclickAgent.onPageStart("购物袋");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses sfa's dialog only if it exists and is showing, so it is closed whenever the
		// activity pauses.
		if (sfa.MyLoadDialog != null && sfa.MyLoadDialog.isShowing()) {
			sfa.MyLoadDialog.dismiss();
		}
		MobclickAgent.onPageEnd("购物袋");
	}

}
