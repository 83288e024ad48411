/*
 * Extends ImageView with pinch zoom, one-finger panning while zoomed, and tap-to-close. The first
 * two-finger touch switches the view to MATRIX mode and keeps the fitted scale as the lower limit.
 * Later pinches scale the saved matrix about the finger midpoint, between that limit and four
 * times it. After each change, fixBounds centres or clamps the image. A touch that never moves
 * more than 10 px finishes the activity given to setmActivity.
 */
package com.tool.imageload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的图片; 单击关闭所在的Activity。
 */
public class DragImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private int screen_W, screen_H;
	private Activity mActivity;

	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	// 适应屏幕时的缩放比例
	private float baseScale;
	/**
	 * startX/startY anchor the tap test, lastX/lastY hold the previous pan point, and startDist is
	 * the finger spread when the zoom began.
	 */
	private float startX, startY, lastX, lastY, startDist;
	private boolean zooming, moved;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startX = lastX = event.getX();
			startY = lastY = event.getY();
			moved = false;
			zooming = false;
			// While the image is zoomed, the parent may not intercept, so one-finger drags pan the
			// image; at the fitted scale the parent may take them.
			getParent().requestDisallowInterceptTouchEvent(isZoomed());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (getDrawable() == null)
				break;
			toMatrixMode();
			startDist = distance(event);
			// Zoom starts only if the fingers are more than 10 px apart, since later spreads are
			// divided by this distance.
			if (startDist > 10f) {
				savedMatrix.set(matrix);
				zooming = true;
				moved = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - startX) > 10 || Math.abs(event.getY() - startY) > 10)
				moved = true;
			if (zooming && event.getPointerCount() > 1) {
				// Example: a spread going from 100 px to 200 px gives 2, so a saved scale of 0.5
				// becomes 1.0 unless clamped to the range baseScale..4×baseScale.
				float scale = distance(event) / startDist;
				float now = getScale(savedMatrix) * scale;
				// 限制在 适应屏幕 ~ 4倍 之间
				if (now < baseScale)
					scale = baseScale / getScale(savedMatrix);
				else if (now > baseScale * MAX_SCALE)
					scale = baseScale * MAX_SCALE / getScale(savedMatrix);
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				fixBounds();
			} else if (!zooming && isZoomed()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				fixBounds();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			zooming = false;
			// 剩下的手指继续拖动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && mActivity != null)
				mActivity.finish();
			break;
		}
		return true;
	}

	private boolean isZoomed() {
		// The 1.01 margin keeps tiny float drift above the fitted scale from counting as zoomed.
		return getScaleType() == ScaleType.MATRIX && getScale(matrix) > baseScale * 1.01f;
	}

	// 第一次缩放时, 从当前显示的(适应屏幕的)矩阵开始
	private void toMatrixMode() {
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			baseScale = getScale(matrix);
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
	}

	// 图片比屏幕小时居中, 比屏幕大时不露出空白
	private void fixBounds() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		// The screen size is used when set and smaller than the view; otherwise the view size is
		// used.
		int w = screen_W > 0 ? Math.min(screen_W, getWidth()) : getWidth();
		int h = screen_H > 0 ? Math.min(screen_H, getHeight()) : getHeight();
		float dx = 0, dy = 0;
		// Example: an image 300 wide in a 400-wide area is centred with left 50; a wider image has
		// any gap at its left or right edge closed.
		if (rect.width() <= w)
			dx = (w - rect.width()) / 2 - rect.left;
		else if (rect.left > 0)
			dx = -rect.left;
		else if (rect.right < w)
			dx = w - rect.right;
		if (rect.height() <= h)
			dy = (h - rect.height()) / 2 - rect.top;
		else if (rect.top > 0)
			dy = -rect.top;
		else if (rect.bottom < h)
			dy = h - rect.bottom;
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	private static float getScale(Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		// Only the x scale is read; zoom always scales x and y equally.
		return values[Matrix.MSCALE_X];
	}

	private static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
