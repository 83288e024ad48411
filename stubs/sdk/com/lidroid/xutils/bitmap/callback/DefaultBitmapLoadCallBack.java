// Stand-in for the xUtils 2 SDK: shows the loaded bitmap (and runs the configured animation), or
// the load-failed image.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class DefaultBitmapLoadCallBack<T extends View> extends BitmapLoadCallBack<T> {

	@Override
	public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from) {
		if (container instanceof ImageView)
			((ImageView) container).setImageBitmap(bitmap);
		else
			container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
		if (config != null && config.getAnimation() != null)
			container.startAnimation(config.getAnimation());
	}

	@Override
	public void onLoadFailed(T container, String uri, Drawable drawable) {
		if (drawable == null)
			return;
		if (container instanceof ImageView)
			((ImageView) container).setImageDrawable(drawable);
		else
			container.setBackgroundDrawable(drawable);
	}
}
