/*
 * Drives a caller-supplied ViewPager and dot container as an endlessly looping banner. setImgUrl
 * builds ImageViews that load through Picasso and forward clicks to the listener. It also builds
 * one dot per image and starts far along the adapter's range so both directions can keep sliding.
 * A Handler advances one page every PLAY_TIME ms. The page listener keeps the dots in step through
 * position % imageCount, and pauses play while dragging. Every start of play removes a pending
 * runnable first, so only one chain runs.
 */
package com.braberia.cycleviewpager;

import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.entity.CycleMoble;
import com.example.waywardpoint.R;
import com.squareup.picasso.Picasso;

/**
 * 无限循环轮播图: 驱动传入的ViewPager和指示点容器, 默认每隔几秒自动翻页。
 */
public class CycleViewPager {
	private static final int PLAY_TIME = 4000;
	private Context context;
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private ImageView[] dots;
	private int imageCount;
	private boolean autoPlay = true;
	private Handler handler = new Handler();
	/**
	 * Posts itself again after each advance, so play continues until startPlay or a drag removes
	 * it.
	 */
	private Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			handler.postDelayed(this, PLAY_TIME);
		}
	};

	public interface OnImageClickListener {
		void setImgaeIntent(CycleMoble object);
	}

	public CycleViewPager(Context context, ViewPager viewPager, LinearLayout dotLayout) {
		this.context = context;
		this.viewPager = viewPager;
		this.dotLayout = dotLayout;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setDot(position % imageCount);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 手指拖动时暂停自动播放, 松开后重新计时
				if (state == ViewPager.SCROLL_STATE_DRAGGING)
					handler.removeCallbacks(playRunnable);
				else if (state == ViewPager.SCROLL_STATE_IDLE)
					startPlay();
			}
		});
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
		startPlay();
	}

	/** 设置轮播数据: 加载图片, 生成指示点 */
	public void setImgUrl(List<CycleMoble> list, OnImageClickListener listener) {
		// Stops play and clears the old dots before the new data is applied.
		handler.removeCallbacks(playRunnable);
		imageCount = list.size();
		dotLayout.removeAllViews();
		if (imageCount == 0) {
			viewPager.setAdapter(null);
			return;
		}
		// A single image gets a one-page adapter with no dots, and startPlay never schedules
		// because imageCount > 1 fails.
		if (imageCount == 1) {
			// 单张图用只有一页的适配器
			final ImageView iv = createImageView(list.get(0), listener);
			viewPager.setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					return 1;
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					container.addView(iv);
					return iv;
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View) object);
				}
			});
			return;
		}
		// 每张图两份, 相邻页面不会用到同一个ImageView
		ImageView[][] imageViews = new ImageView[2][imageCount];
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < imageCount; j++)
				imageViews[i][j] = createImageView(list.get(j), listener);
		int size = (int) (8 * context.getResources().getDisplayMetrics().density);
		dots = new ImageView[imageCount];
		for (int j = 0; j < imageCount; j++) {
			dots[j] = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			dotLayout.addView(dots[j], lp);
		}
		viewPager.setAdapter(new ViewPagerAdapter(imageViews, imageCount));
		// 从中间开始, 左右都能循环滑动; 起始页用第二份图, 不与已放进ViewPager的第0、1页共用ImageView
		viewPager.setCurrentItem(imageCount * (2 * 100 + 1), false);
		setDot(0);
		startPlay();
	}

	private ImageView createImageView(final CycleMoble item, final OnImageClickListener listener) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Picasso.with(context).load(item.imgUrl).placeholder(R.drawable.default_2)
				.error(R.drawable.default_2).into(iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener just makes the click do nothing.
				if (listener != null)
					listener.setImgaeIntent(item);
			}
		});
		return iv;
	}

	private void setDot(int index) {
		// Does nothing before any multi-image data has set dots, and does nothing for a single
		// image.
		if (dots == null || imageCount < 2)
			return;
		for (int j = 0; j < dots.length; j++)
			dots[j].setBackgroundResource(j == index ? R.drawable.dot_selected : R.drawable.dot_normal);
	}

	/**
	 * Clearing first makes repeated calls from setAutoPlay, setImgUrl and the idle callback
	 * restart the 4 s timer instead of stacking runnables.
	 */
	private void startPlay() {
		handler.removeCallbacks(playRunnable);
		if (autoPlay && imageCount > 1)
			handler.postDelayed(playRunnable, PLAY_TIME);
	}
}
