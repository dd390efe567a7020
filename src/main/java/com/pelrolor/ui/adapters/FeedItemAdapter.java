/*
 * Gives a fragment state pager one FeedItemFragment per cursor row, created from the item id in
 * column 1 and the dual-pane flag. A missing cursor or an out-of-range position still yields a
 * fragment, built with a null id. getItemId and getItemTitle read columns 1 and 2 with the same
 * bounds checks and return null when the row cannot be reached.
 */
package com.pelrolor.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelrolor.ui.FeedItemFragment;

/**
 * Pager adapter creating a {@link FeedItemFragment} for each cursor row.
 */
public class FeedItemAdapter extends FragmentStatePagerCursorAdapter {

	/** True if it has two panes (detail view). */
	protected boolean mIsDualPane;

	public FeedItemAdapter(FragmentManager fm) {
		super(null, fm, null);
	}

	@Override
	public Fragment getItem(int position) {
		FeedItemFragment fragment = null;
		// Bounds are checked before moveToPosition, so a negative or too-large position never
		// moves the cursor.
		if (mCursor != null
				&& position >= 0 && position < mCursor.getCount()
				&& mCursor.moveToPosition(position)) {
			String itemId = mCursor.getString(1);
			fragment = FeedItemFragment.newInstance(itemId, mIsDualPane);
		} else {
			fragment = FeedItemFragment.newInstance(null, mIsDualPane);
		}
		return fragment;
	}

	public String getItemId(int position) {
		return mCursor != null
				&& position >= 0 && position < mCursor.getCount()
				&& mCursor.moveToPosition(position) ? mCursor.getString(1) : null;
	}

	public String getItemTitle(int position) {
		return mCursor != null
				&& position >= 0 && position < mCursor.getCount()
				&& mCursor.moveToPosition(position) ? mCursor.getString(2) : null;
	}
}
