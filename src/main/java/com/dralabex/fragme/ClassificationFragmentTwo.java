/*
 * Shows a grid of sixteen titles for gift reasons and recipients, and opens BrandMenuActivity for
 * the title that is tapped. onCreateView wires up the adapter and a click listener that passes the
 * one-based position as a String extra. The adapter fills in the titles and decides, position by
 * position, whether a cell and its group label show. The blank entry at position 8 is hidden, and
 * the MobclickAgent start and end calls in onResume and onPause share one page name.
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
 ** 标题
 **
 */
public class ClassificationFragmentTwo extends Fragment {

	private FragmentActivity fa;
	//话题文字
	private String[] strtitle = new String[] { "生日", "感谢", "示爱", "结婚", "生子",
			"商务", "拜访", "开业", "", "同事", "爱人", "孩子","朋友","同学","长辈","商务伙伴"
			 };
	
	private GridView grid_view;
	private View messageLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		fa = getActivity();
		messageLayout = inflater.inflate(R.layout.fragment_classificationtwo,
				container, false);

		grid_view = (GridView) messageLayout.findViewById(R.id.grid_view);
		grid_view.setAdapter(new MyBaseAdapter());
		grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

					// The extra here is a String, not a number: tapping position 4 sends "5".
					String index = (position+1)+"";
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
		MobclickAgent.onPageStart("标题"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("标题");
	}

	private class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {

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
				convertView = LayoutInflater.from(fa).inflate(
						R.layout.item_classificationtwo, null);
				holder.txt_types = (TextView) convertView
						.findViewById(R.id.txt_types);
				holder.txt_titles = (TextView) convertView
						.findViewById(R.id.txt_titles);
				/**
				 * 位置8的空白控件隐藏
				 */
				if (position==8) {
					// The empty title at position 8 has its whole cell hidden when the cell is
					// first inflated.
					convertView.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled cell is hidden again only at position 8 and shown everywhere else.
				convertView.setVisibility(position==8 ? View.GONE : View.VISIBLE);
			}
			holder.txt_titles.setText(strtitle[position]);

			// Labels appear only at positions 0 and 9. Positions 1, 2, 10 and 11 keep the label's
			// space with INVISIBLE, while positions 3 to 8 and 12 to 15 drop it with GONE.
			// Position 10, for example, skips the GONE branch and ends up INVISIBLE.
			if (position == 0) {
				holder.txt_types.setText("为啥送");
				holder.txt_types.setVisibility(View.VISIBLE);
			}else if(position==9){
				holder.txt_types.setText("送给谁");
				holder.txt_types.setVisibility(View.VISIBLE);
			}else if (position>=3&&position!=10&&position!=11) {
				holder.txt_types.setVisibility(View.GONE);
			} else {
				holder.txt_types.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView txt_titles;// 话题
			ImageView img_vi;
			TextView txt_types;// 分类
		}
	}
}
