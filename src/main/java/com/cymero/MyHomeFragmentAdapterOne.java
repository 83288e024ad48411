/*
 * Binds event rows to a ListView: each row shows a title, a status line computed from the start,
 * end and current dates in the item map, and a banner image from a SyncImageLoader. getView fills
 * the text at once, sets a placeholder and requests the image by position, and the listener puts
 * the result into the row if it is still on screen. The scroll listener closes the loader's gate
 * during touch scrolls and flings, and on idle limits loading to the visible rows and reopens it.
 */
package com.cymero;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.entity.ListCommodity;
import com.example.waywardpoint.R;
import com.elvedex.DebugUtil;
import com.elvedex.SyncImageLoader;
import com.tool.FactoryTools;

import java.util.Map;

public class MyHomeFragmentAdapterOne extends BaseAdapter {
	private ListView mListView;
	private Context context;
	private int pid=0;
	private SyncImageLoader syncImageLoader = new SyncImageLoader();
	private ListCommodity<Map<String, String>> pagedata=new ListCommodity<Map<String, String>>();
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer position, Bitmap bitmap) {
			// child views are indexed relative to the first visible row
			View view = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
			// Null when the row has scrolled off since the request, so the late bitmap is dropped.
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.img_brand);
				iv.setImageBitmap(bitmap);
			}
		}
		@Override
		public void onError(Integer position) {
			@SuppressWarnings("unchecked")
			Map<String, String> mapdata = (Map<String, String>) getItem(position);
			// Looks up the row whose view tag equals the item map, and sets the placeholder only
			// if such a view is found.
			View view = mListView.findViewWithTag(mapdata);
			if (view != null) {
				((ImageView) view.findViewById(R.id.img_brand)).setBackgroundResource(R.drawable.default_2);
			}
		}
	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				DebugUtil.debug("SCROLL_STATE_FLING");
				// Locking also clears the loader's first-load flag, so from the first scroll on
				// only positions inside the load limits are fetched.
				syncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				DebugUtil.debug("SCROLL_STATE_IDLE");
				// The loader is reopened only here, after the range is set, so waiting threads
				// test their positions against the rows now on screen.
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();
				break;
			default:
				break;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
	public MyHomeFragmentAdapterOne(Context context,ListView mListView,ListCommodity<Map<String, String>> lc) {
		pid=FactoryTools.dip2px(context, 10);
		this.pagedata=lc;
		this.context=context;
		this.mListView=mListView;
		this.mListView.setOnScrollListener(onScrollListener);
	}
	@Override
	public int getCount() {
		return pagedata.data.size();
	}
	@Override
	public Object getItem(int arg0) {
		return pagedata.data.get(arg0);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> mapdata = pagedata.data.get(position);
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home, null);
			vh.imgBrand = (ImageView) convertView.findViewById(R.id.img_brand);
			vh.lin_activitytity=(LinearLayout) convertView.findViewById(R.id.lin_activitytity);
			vh.txt_actitles=(TextView) convertView.findViewById(R.id.txt_actitles);
			vh.txt_times=(TextView) convertView.findViewById(R.id.txt_times);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.lin_activitytity.setVisibility(View.VISIBLE);
		// Alpha runs from 0 to 255, so 155 leaves the overlay about 60 percent opaque.
		vh.lin_activitytity.getBackground().setAlpha(155);
		vh.txt_actitles.setText(mapdata.get("title"));
		// Only the date part of nowdt, before the first space, is compared; a negative count means
		// the event has not begun, and -3 shows 3 through Math.abs.
		int times=FactoryTools.daysBetween(mapdata.get("startdt"),mapdata.get("nowdt").split(" ")[0]);
		if (times>=0) {
			vh.txt_times.setText("活动进行中");
			vh.activitys=0;
		}else {
			vh.txt_times.setText("还有"+Math.abs(times)+"天活动开始");
			vh.activitys=-1;
		}
		// Once the event has begun, the end date check replaces the start text with the days left
		// or the ended message; a not-started event keeps its days-until-start text.
		if (vh.activitys==0) {
			times=FactoryTools.daysBetween(mapdata.get("nowdt").split(" ")[0],mapdata.get("enddt"));
			if (times<0){
				vh.txt_times.setText("活动已经结束");
				vh.activitys=1;
			}else {
				// Fewer than ten days left uses the short countdown text: 9 gives the short form,
				// 10 the longer one.
				if (times<10) {
					vh.txt_times.setText("活动仅剩"+times+"天");
					vh.activitys=0;
				}else {
					vh.txt_times.setText("活动结束还有"+times+"天");
					vh.activitys=0;
				}
			}
		}
		// Reset before the load so a recycled row does not keep the previous item's image until
		// the new one arrives.
		vh.imgBrand.setImageResource(R.drawable.default_2);
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) vh.imgBrand.getLayoutParams();
		// Half of the second window metric less pid on each side; with 1080 there and pid 30, the
		// height is (1080 - 60) / 2 = 510.
		rp.height = (FactoryTools.getWindowManager(this.context)[1]-pid * 2) / 2;
		// Each call starts its own loader thread keyed by position, and the result comes back
		// through imageLoadListener.
		syncImageLoader.loadImage(position, mapdata.get("simg"), imageLoadListener);
		return convertView;
	}
	public void loadImage() {
		int start = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		// ListView positions can count header or footer rows, so the end is clamped to the last
		// data item; with 20 items a last position of 21 becomes 19.
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}
	public class ViewHolder {
		ImageView imgBrand;
		LinearLayout lin_activitytity;
		TextView txt_actitles,txt_times;
		private int activitys=0;//0:活动进行中  -1:活动即将开始  1:活动已经结束
	}
}
