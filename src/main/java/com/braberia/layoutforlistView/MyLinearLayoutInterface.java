package com.braberia.layoutforlistView;

import android.view.View;

/**
 * 自定义LinearLayoutForListView的数据适配器
 *  
 */
public interface MyLinearLayoutInterface {
	
	/**
	 * 适配器的子项数量
	 * @return 子项数量
	 */
	public int getCount();
	
	/**
	 * 获取指定位置的子项数据
	 * @param position
	 * @return Object 子项数据
	 */
	public Object getItem(int position);
	
	/**
	 * 获取指定位置的子项View
	 * @param position
	 * @return 子项View
	 */
	public View getView(int position);
	
}
