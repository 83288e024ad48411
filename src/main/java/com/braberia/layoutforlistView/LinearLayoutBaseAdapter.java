/*
 * Base for adapters used by MyLinearLayoutForListView. It keeps the caller's list itself, so later
 * changes to that list show through getCount and getItem. A null list counts as empty, and getItem
 * expects 0 ≤ position < getCount().
 */
package com.braberia.layoutforlistView;

import java.util.List;

import android.content.Context;
import android.view.View;

/**
 * MyLinearLayoutForListView 的适配器基类: 保存数据列表, 子类只需实现 getView。
 */
public abstract class LinearLayoutBaseAdapter implements MyLinearLayoutInterface {
	protected Context context;
	protected List<? extends Object> list;

	public LinearLayoutBaseAdapter(Context context, List<? extends Object> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public abstract View getView(int position);
}
