/*
 * Lists the host activity's badyds.attrrelateddata as rows, one inflated item_badyattribute view
 * per key showing the key and its value, stacked in a vertical LinearLayout.
 */
package com.dralabex.fragme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralabex.homefragme.BabyDetailsActivity;
import com.example.waywardpoint.R;

public class BabyDetailsFragmentTwo extends Fragment {
	private View messageLayout;
	private BabyDetailsActivity fa;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		fa = (BabyDetailsActivity) getActivity();
		LinearLayout lin=new LinearLayout(fa);
		lin.setOrientation(LinearLayout.VERTICAL);
		// Rows follow the map's keySet iteration order; an empty map yields an empty layout.
		for (String keys : fa.badyds.attrrelateddata.keySet()) {
			View vbuy = LayoutInflater.from(fa).inflate(R.layout.item_badyattribute, null);
			((TextView) vbuy.findViewById(R.id.txt_attr)).setText(keys);
			((TextView) vbuy.findViewById(R.id.txt_attrvalue)).setText(fa.badyds.attrrelateddata.get(keys));
			lin.addView(vbuy);
		}
		return lin;
	}
}
