/*
 * Feeds a ViewPager that cycles endlessly through imageSize pictures. It uses two rows of
 * ImageViews, so the same picture can appear on nearby pages as two separate views.
 */
package com.braberia.cycleviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewPagerAdapter extends PagerAdapter {
	private ImageView[][] mImageViews;  
	private int imageSize = 1;
	
	public ViewPagerAdapter(ImageView[][] mImageViews,int imageSize)
	{
		this.mImageViews = mImageViews;
		this.imageSize = imageSize;
	}
	
	@Override  
	public int getCount() {  
	    // One image cannot cycle: its two copies would both be the neighbours of the current page.
	    return imageSize == 1 ? 1 : Integer.MAX_VALUE;
	}  
	
	@Override  
	public boolean isViewFromObject(View arg0, Object arg1) {  
	    // instantiateItem returns the ImageView itself, so an identity check is the match.
	    return arg0 == arg1;  
	}  
	
	@Override  
	public Object instantiateItem(ViewGroup view, int position)   
	{  
		if(imageSize==1)
		{
			view.addView(mImageViews[(position/imageSize)%2][0],0);
			return mImageViews[(position/imageSize)%2][0];
		}
		else
		{
			// The column is position % imageSize and the row alternates with each full pass.
			// Example: with imageSize 3, position 7 gives row (7/3)%2 = 0, column 1, and position
			// 4 gives row 1, column 1.
			view.addView(mImageViews[(position/imageSize)%2][position%imageSize],0);  
			return mImageViews[(position/imageSize)%2][position%imageSize];
		}
	}  
	
	@Override  
	public void destroyItem(ViewGroup container, int position, Object object)   
	{  
		if(imageSize==1)
		{
			container.removeView(mImageViews[(position/imageSize)%2][0]);
		}
		else
		{
			// Uses the same index formula as instantiateItem, so it removes the view that was
			// added for this position.
			container.removeView(mImageViews[(position/imageSize)%2][position%imageSize]);  
		}
	}  
	
}
