package com.pelrolor.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter with one fragment per cursor row; subclasses build the fragment of a row in
 * getItem. The fragments currently instantiated can be reached with getFragment.
 */
public abstract class FragmentStatePagerCursorAdapter extends FragmentStatePagerAdapter {

	protected Cursor mCursor;
	/**
	 * Holds only the fragments that are alive between instantiateItem and destroyItem, keyed by
	 * position.
	 */
	private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

	public FragmentStatePagerCursorAdapter(Context context, FragmentManager fm, Cursor cursor) {
		super(fm);
		mCursor = cursor;
	}

	@Override
	public abstract Fragment getItem(int position);

	@Override
	public int getCount() {
		return mCursor == null ? 0 : mCursor.getCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super may hand back a restored fragment without calling getItem, so the map is filled
		// here rather than in getItem.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removed before super, so getFragment never returns a fragment that is being destroyed.
		mFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/** The fragment shown at this position, or null if it is not instantiated. */
	public Fragment getFragment(int position) {
		return mFragments.get(position);
	}

	/** Replaces the cursor and returns the old one, which is not closed. */
	public Cursor swapCursor(Cursor newCursor) {
		// The same cursor returns null rather than itself, so a caller closing the returned cursor
		// cannot close the one in use.
		if (newCursor == mCursor) {
			return null;
		}
		Cursor oldCursor = mCursor;
		mCursor = newCursor;
		notifyDataSetChanged();
		return oldCursor;
	}
}
