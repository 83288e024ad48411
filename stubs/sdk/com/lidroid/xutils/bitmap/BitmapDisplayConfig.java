// Stand-in for the xUtils 2 SDK: the display settings one BitmapUtils.display call uses.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.view.animation.Animation;

public class BitmapDisplayConfig {
	/**
	 * Resource ids here, where xUtils' BitmapDisplayConfig holds the loading and failure images as
	 * drawables.
	 */
	private int loadingImage;
	private int loadFailedImage;
	private Animation animation;
	private Bitmap.Config bitmapConfig;

	public int getLoadingImage() {
		return loadingImage;
	}

	public void setLoadingImage(int loadingImage) {
		this.loadingImage = loadingImage;
	}

	public int getLoadFailedImage() {
		return loadFailedImage;
	}

	public void setLoadFailedImage(int loadFailedImage) {
		this.loadFailedImage = loadFailedImage;
	}

	public Animation getAnimation() {
		return animation;
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}
}
