/*
 * Full-screen pager of images whose URLs arrive, together with the start index, in an Object[]
 * intent extra. onCreate builds one DragImageView per URL, each tagged true until its image is
 * requested. The page-change listener loads an image only when its page is first selected, showing
 * a loading dialog that CustomBitmapLoadCallBack cancels when the bitmap arrives. The dialogs
 * field is shared by these paths and holds the most recently opened dialog. A tap with no movement
 * anywhere closes the screen.
 */
package com.dralabex.homefragme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.waywardpoint.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.cymero.MyPagerAdapter;
import com.tool.FactoryTools;
import com.tool.imageload.DragImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageSeeActivity extends Activity {
	private List<String> listbit = new ArrayList<String>();
	private List<DragImageView> listmImageView = new ArrayList<DragImageView>();
	private BitmapUtils bitmapUtils = null;
	private Dialog dialogs;
	private TextView txt_numbers;
	/**
	 * Display size in pixels, handed to each DragImageView once the status bar height is known.
	 */
	private int window_width, window_height;// 屏幕宽度和高度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_imagesee);
		bitmapUtils = new BitmapUtils(this);
		// 实例化一个WindowManager对象
		WindowManager wm = getWindowManager();// 得到窗口管理器
		window_width = wm.getDefaultDisplay().getWidth();// 得到屏幕的宽度
		window_height = wm.getDefaultDisplay().getHeight();// 得到屏幕的高度
		// 接收消息
		Object[] obj = (Object[]) getIntent().getSerializableExtra("obj");
		listbit = (List<String>) obj[1];
		Log.e("lis", listbit.toString());
		int seleindex = (Integer) obj[0];
		txt_numbers = (TextView) findViewById(R.id.txt_numbers);
		final ViewPager mPager = (ViewPager) findViewById(R.id.vPager);// 页卡内容
		final List<View> pagerViews = new ArrayList<View>();
		for (String s : listbit) {
			final DragImageView mImageView = new DragImageView(this);
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			listmImageView.add(mImageView);
			// Tag true means the image has not been requested yet; it becomes false once display
			// is called.
			mImageView.setTag(true);
			// 加载图片
			bitmapUtils
					.configDefaultLoadingImage(R.drawable.default_2);
			final ViewTreeObserver viewTreeObserver = mImageView
					.getViewTreeObserver();
			viewTreeObserver
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						private int state_height;

						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
							// Runs on every layout pass but measures only while state_height is 0.
							// The visible frame's top is the status bar height, so the view gets
							// the screen height minus it, e.g. 1920 - 75 = 1845.
							if (state_height == 0) {
								// 获取状况栏高度
								Rect frame = new Rect();
								getWindow().getDecorView()
										.getWindowVisibleDisplayFrame(frame);
								state_height = frame.top;
								mImageView.setScreen_H(window_height
										- state_height);
								mImageView.setScreen_W(window_width);
							}
						}
					});
			mImageView.setmActivity(ImageSeeActivity.this);
			pagerViews.add(mImageView);
		}
		// Starts at 1 because no page change has happened yet; onPageSelected keeps the counter in
		// step afterwards.
		txt_numbers.setText("1/" + listbit.size());
		mPager.setAdapter(new MyPagerAdapter(pagerViews));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				txt_numbers.setText((position + 1) + "/"
						+ pagerViews.size());
				// 提示:选择当前图位，如果为true加载图片
				final DragImageView mImageView = listmImageView.get(position);
				// Each page loads only on its first selection; returning to it keeps the image
				// already displayed.
				if ((Boolean) mImageView.getTag()) {
					dialogs = MyLoadShowDialog(ImageSeeActivity.this, null);
					bitmapUtils.display(mImageView,
							listbit.get(position),new CustomBitmapLoadCallBack());
					mImageView.setTag(false);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// These defaults are set before any display call is made, so every load follows them.
		bitmapUtils
		.configDefaultLoadingImage(R.drawable.default_2);
		// 图片加载失败显示
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_2);
		// 默认图片格式
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Each image fades from half to full opacity over 500 ms.
		AlphaAnimation ta = new AlphaAnimation(0.5f, 1.0f);
		ta.setDuration(500);
		bitmapUtils.configDefaultImageLoadAnimation(ta);
		// setCurrentItem(0) on a pager already at 0 does not fire onPageSelected, so the first
		// page is loaded directly; any other index loads through the listener.
		if (seleindex == 0) {
			dialogs = MyLoadShowDialog(ImageSeeActivity.this, null);
			bitmapUtils.display(listmImageView.get(seleindex),
					listbit.get(seleindex), new CustomBitmapLoadCallBack());
			listmImageView.get(seleindex).setTag(false);
		} else {
			mPager.setCurrentItem(seleindex);
		}

	}

	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			// Cancels the latest loading dialog before the default callback shows the bitmap.
			if (dialogs != null)
				dialogs.cancel();
			super.onLoadCompleted(container, uri, bitmap, config, from);
		}
	}

	/**
	 * Builds and shows a non-cancelable overlay with the spinning loading image; a non-null title
	 * adds the text and shrinks the image to 40dp square.
	 */
	public Dialog MyLoadShowDialog(Context context, String title) {
		RelativeLayout lin = new RelativeLayout(context);
		lin.setGravity(Gravity.CENTER);
		ImageView imag = new ImageView(context);
		imag.setImageResource(R.drawable.xsearch_loading);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		imag.startAnimation(hyperspaceJumpAnimation);
		lin.addView(imag);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imag
				.getLayoutParams();
		if (title != null) {
			TextView txt = new TextView(context);
			txt.setTextSize(16.0f);
			txt.setTextColor(context.getResources().getColor(R.color.grays));
			txt.setPadding(15, 0, 0, 0);
			txt.setText(title);
			int pid = FactoryTools.dip2px(context, 40);
			lp.height = pid;
			lp.width = pid;
			lin.addView(txt);
		}
		Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Outside touches cannot close the dialog, but Back dismisses it and the key is consumed.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		dialog.setContentView(lin);
		dialog.show();
		return dialog;
	}

	float x1, y1, x2, y2;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = ev.getX();
			y1 = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			x2 = ev.getX();
			y2 = ev.getY();
			// Closes only on a tap whose up point equals its down point exactly, e.g. down and up
			// both at (120,400); a one-pixel move keeps the screen open.
			if (x2 - x1 == 0 && y1 - y2 == 0 && y2 - y1 == 0) {
				this.finish();
				return true;
			}

		}
		return super.dispatchTouchEvent(ev);
	}
}
