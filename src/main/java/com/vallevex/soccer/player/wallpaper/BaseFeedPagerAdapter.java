/*
 * Turns each row of a swapped-in cursor into a ViewPager page; subclasses build the fragment from
 * the row the cursor stands on.
 */
package com.vallevex.soccer.player.wallpaper;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pages through the items cursor, one fragment a row. The current page's fragment is the one
 * whose menu items show.
 */
public abstract class BaseFeedPagerAdapter extends FragmentStatePagerAdapter {

	private Cursor cursor;

	public BaseFeedPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
	}

	/**
	 * @param cursor The cursor, at the row of the page.
	 */
	public abstract Fragment createFragment(Cursor cursor);

	@Override
	public Fragment getItem(int position) {
		// Moves the shared cursor, so createFragment must read its row before the cursor moves
		// again.
		cursor.moveToPosition(position);
		return createFragment(cursor);
	}

	@Override
	public int getCount() {
		return (cursor == null) ? 0 : cursor.getCount();
	}

	/**
	 * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
	 * swapCursor also refreshes pages already shown.
	 */
	@Override
	public int getItemPosition(Object object) {
		// Pages are made anew from a new cursor.
		return POSITION_NONE;
	}

	public void swapCursor(Cursor newCursor) {
		cursor = newCursor;
		notifyDataSetChanged();
	}

	public Cursor getCursor() {
		return cursor;
	}
}
