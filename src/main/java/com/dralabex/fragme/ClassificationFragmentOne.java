/*
 * Shows a grid of twelve gift topics, each with a title and an icon, and opens BrandMenuActivity
 * for the topic that is tapped. onCreateView inflates the layout and attaches the adapter and the
 * click listener. The adapter reads strtitle and iconindex by position and puts a group label on
 * the first cell of each group of four. onResume and onPause bracket the page for the
 * MobclickAgent statistics calls, so each start is paired with an end under the same page name.
 */
package com.dralabex.fragme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralabex.homefragme.BrandMenuActivity;
import com.example.waywardpoint.R;
import com.umeng.analytics.MobclickAgent;

/**
 ** 分类
 **
 */
public class ClassificationFragmentOne extends Fragment {

	private FragmentActivity fa;
	//话题文字
	private String[] strtitle = new String[]{"男票","女盆友","小朋友","爸妈","美物","手工","吃货","萌萌哒","生日",
			"情人节","结婚","纪念日"};
	//文字对应图片资源
	private int iconindex[]={R.drawable.f_nanpiao,R.drawable.f_nvpenyou,R.drawable.f_xiaopenyou,R.drawable.f_bama,
			R.drawable.f_meiwu,R.drawable.f_shougong,R.drawable.f_chihuo,R.drawable.f_mengmengda,R.drawable.f_shengri,
			R.drawable.f_qingremjie,R.drawable.f_jiehun,R.drawable.f_jinianri};
	private GridView grid_view;
	private View messageLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// fa is used by the adapter's inflater and by the click Intent, so it must be set before
		// the adapter builds any cell.
		fa = getActivity();
		messageLayout = inflater.inflate(R.layout.fragment_classificationone,
				container, false);

		grid_view = (GridView) messageLayout.findViewById(R.id.grid_view);
		grid_view.setAdapter(new MyBaseAdapter());
		grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

					// Positions are zero-based, but the extra is one-based and sent as an Integer:
					// tapping the third cell (position 2) sends mapbrand = 3.
					Integer index = position+1;
					Intent intent = new Intent(fa,BrandMenuActivity.class);
					intent.putExtra("mapbrand", index);
					startActivity(intent);
			}
		});

		return messageLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("分类"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("分类");
	}

	private class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// The grid's size comes from strtitle alone, which gives twelve cells here.
			return strtitle.length;
		}

		@Override
		public Object getItem(int position) {

			return strtitle[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// The cell is inflated with a null parent only when no view is recycled, and its
				// ViewHolder is stored in the tag for later reuse.
				convertView = LayoutInflater.from(fa).inflate(
						R.layout.item_classificationone, null);
				holder.img_vi = (ImageView) convertView
						.findViewById(R.id.img_vi);
				holder.txt_types = (TextView) convertView
						.findViewById(R.id.txt_types);
				holder.txt_titles = (TextView) convertView
						.findViewById(R.id.txt_titles);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// strtitle and iconindex are read with the same position, so both arrays must keep the
			// same length and order; getCount uses only strtitle.
			holder.txt_titles.setText(strtitle[position]);
			holder.img_vi.setImageResource(iconindex[position]);

			// 每组第一项显示分组名
			if (position == 0) {
				// Positions 0, 4 and 8 start the three groups of four topics. Position 5, for
				// example, falls to the else branch, and its label is made INVISIBLE rather than
				// GONE, so it still takes its space in the cell.
				holder.txt_types.setText("对象");
				holder.txt_types.setVisibility(View.VISIBLE);
			} else if (position == 4) {
				holder.txt_types.setText("个性");
				holder.txt_types.setVisibility(View.VISIBLE);
			} else if (position == 8) {
				holder.txt_types.setText("场合");
				holder.txt_types.setVisibility(View.VISIBLE);
			} else {
				// Header cells set the label back to VISIBLE, because a recycled cell may have been
				// hidden here.
				holder.txt_types.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * Caches the child views that findViewById returns, so a recycled cell does not look them
		 * up again.
		 */
		class ViewHolder {
			TextView txt_titles;// 话题
			ImageView img_vi;
			TextView txt_types;// 分类
		}
	}
}
