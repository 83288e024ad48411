package com.dralabex.waywardpoint;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.example.waywardpoint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shop.AppStart;

/** Goods job 3: the category tab's topic grid and gift finder open their goods lists. */
@RunWith(RobolectricTestRunner.class)
public class ClassificationFragmentTest {

	/**
	 * The page picks a fragment in the order the manager holds them: 0 is the topic grid, 1 the
	 * gift finder.
	 */
	private static GridView grid(Activity screen, int page) {
		return (GridView) ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(page)
				.getView().findViewById(R.id.grid_view);
	}

	/** Taps a cell of a category grid; returns the goods list's title and goods ids. */
	private static String goodsOf(Activity screen, int page, int cell) throws Exception {
		Activity goods = BrandFragmentTest.tap(screen, grid(screen, page), cell);
		// The result reads as the title, a space and the goods ids, e.g. "男票 5,3".
		return ((TextView) goods.findViewById(R.id.txt_titiles)).getText() + " "
				+ BrandFragmentTest.column((AdapterView<?>) goods.findViewById(R.id.pullablegridview), "goodid");
	}

	@Test
	public void topicAndGiftCellsOpenTheirGoods() throws Exception {
		Activity screen = BrandFragmentTest.openTab(MainActivityTest.openMainScreen(), 2);
		assertEquals("男票 5,3", goodsOf(screen, 0, 0));
		assertEquals("手工 1", goodsOf(screen, 0, 5));
		assertEquals("结婚 4", goodsOf(screen, 0, 10));
		GridView grid = grid(screen, 0); // a cell recycled into a group's first place shows its name
		BaseAdapter cells = (BaseAdapter) grid.getAdapter();
		// Cell 1's view is handed in as the recycled view for cell 4, which starts a group.
		View cell = cells.getView(4, cells.getView(1, null, grid), grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.txt_types).getVisibility());

		screen.findViewById(R.id.lin_tab2).performClick();
		AppStart.settle();
		assertEquals("示爱 2", goodsOf(screen, 1, 2));
		assertEquals("开业 3", goodsOf(screen, 1, 7));
		assertEquals("商务伙伴 5", goodsOf(screen, 1, 15));
		grid = grid(screen, 1); // recycled cells: only the spacer at 8 is hidden
		cells = (BaseAdapter) grid.getAdapter();
		// Both ways: the spacer's view reused for a normal cell shows again, and a normal view
		// reused for the spacer is hidden.
		assertEquals(View.VISIBLE, cells.getView(0, cells.getView(8, null, grid), grid).getVisibility());
		assertEquals(View.GONE, cells.getView(8, cells.getView(0, null, grid), grid).getVisibility());
	}
}
