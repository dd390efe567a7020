package com.cyvivik.feedget.pageview;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a {@link KTPagedView}, one view per position, and tells the view when its
 * data changed.
 */
public abstract class KTPagedAdapter {

	/**
	 * Observers are KTPagedView instances; each is told of every change.
	 */
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	public abstract int getCount();

	public abstract Object getItem(int position);

	public abstract long getItemId(int position);

	/**
	 * KTPagedView passes a null convertView, so a fresh view is needed on each call.
	 */
	public abstract View getView(int position, View convertView, ViewGroup parent);

	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	/**
	 * KTPagedView then rebuilds all its pages.
	 */
	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}

	/**
	 * Handled like a change: the pages are rebuilt.
	 */
	public void notifyDataSetInvalidated() {
		mDataSetObservable.notifyInvalidated();
	}
}
