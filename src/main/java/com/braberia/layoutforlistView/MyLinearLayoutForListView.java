/*
 * Adds every item of an adapter as a child of this LinearLayout and forwards item clicks to one
 * listener. Children are built only when setAdapter runs. Nothing rebuilds them when the adapter's
 * data or the divider height changes later.
 */
package com.braberia.layoutforlistView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MyLinearLayoutForListView extends LinearLayout {
	/**
	 * ListView对外暴露的点击事件监听器
	 */
	private OnItemClickListener onItemClickListener;
	/**
	 * LinearLayoutForListView的数据适配器
	 */
	private LinearLayoutBaseAdapter adapter;
	
	/**
	 * Top margin for each item, the first one included. It is read only while bindView runs, so
	 * set it before setAdapter.
	 */
	private int dividerHeight = 0;
	
	public MyLinearLayoutForListView(Context context) {
        super(context);
	}
	
	public MyLinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	/**
	 * 设置适配器
	 * @param adapter
	 */
    public void setAdapter(LinearLayoutBaseAdapter adapter) {
    	this.adapter = adapter;
    	// Each call discards all children and calls getView again for every position.
    	bindView();
    }
    
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    	this.onItemClickListener = onItemClickListener;
    }
    
    private void bindView() {
    	// 首先移除所有的子View
    	removeAllViews();
    	if (adapter != null) {
	        for (int i = 0; i < adapter.getCount(); i++) {
		        View v = adapter.getView(i);
		        
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, this.dividerHeight, 0, 0);
		        // Only LinearLayout and RelativeLayout items get these params; views of other
		        // types get no divider margin.
		        if(v instanceof LinearLayout)
		    	   ((LinearLayout) v).setLayoutParams(layoutParams);
		        else if(v instanceof RelativeLayout)
		        	((RelativeLayout) v).setLayoutParams(layoutParams);
			    
				// Position and data are captured per item at bind time. The listener field is read
				// at click time, so setOnItemClickListener works before or after setAdapter.
				final int j = i;
				
				final Object obj = adapter.getItem(i);
				
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 回调子项点击事件，将事件交给使用者去处理
						if (onItemClickListener != null) {
							onItemClickListener.onItemClicked(v, obj, j);
						}
					}
				});
				// 将子项View添加到此容器中
				addView(v);
	        }
		}
	}

	public void setDividerHeight(int dip) {
		this.dividerHeight = dip;
	}
    
	/**
	 * MyLinearLayoutForListView对外暴露的点击事件
	 *
	 */
	public interface OnItemClickListener {
		/**
		 * 子项被点击时触发此回调，将子项View，子项数据，子项位置暴露给使用者 
		 * @param view 子项View
		 * @param obj 子项数据
		 * @param position 子项position
		 */
		public void onItemClicked(View view, Object obj, int position);
	}
	
}
