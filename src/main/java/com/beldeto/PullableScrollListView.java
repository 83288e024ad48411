/*
 * A ListView subclass that adds no behaviour of its own: each of its three constructors only
 * forwards its arguments to the matching ListView constructor.
 */
package com.beldeto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullableScrollListView extends ListView {

	public PullableScrollListView(Context context) {
		super(context);
	}

	public PullableScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableScrollListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

}
