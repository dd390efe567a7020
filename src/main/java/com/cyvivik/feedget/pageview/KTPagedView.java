/*
 * Wraps a KTPagedAdapter in an inner PagerAdapter so that a view-per-position adapter can drive a
 * ViewPager. setAdapter registers a DataSetObserver on the new adapter, and both change and
 * invalidation make the inner adapter rebuild every page. A page-change listener added in the
 * constructor tracks the current page and forwards selections and drag start and stop to the
 * optional listener.
 */
package com.cyvivik.feedget.pageview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Horizontally swiped pages, one view of a {@link KTPagedAdapter} per page. The listener hears of
 * each page change and of the start and end of each drag.
 */
public class KTPagedView extends ViewPager {

	public interface OnKTPagedViewChangeListener {
		void onPageChanged(KTPagedView pagedView, int oldPage, int newPage);

		void onStartTracking(KTPagedView pagedView);

		void onStopTracking(KTPagedView pagedView);
	}

	private KTPagedAdapter mAdapter;
	private OnKTPagedViewChangeListener mListener;
	private int mCurrentPage;

	/**
	 * Relays a change of the KTPagedAdapter to the inner PagerAdapter, whose POSITION_NONE makes
	 * the pager drop and recreate each page.
	 */
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			getAdapter().notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			getAdapter().notifyDataSetChanged();
		}
	};

	public KTPagedView(Context context) {
		this(context, null);
	}

	public KTPagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The page before this selection; it starts at 0 and is reset by setAdapter, e.g.
				// a swipe from 0 to 1 reports (0, 1).
				int oldPage = mCurrentPage;
				mCurrentPage = position;
				if (mListener != null) {
					mListener.onPageChanged(KTPagedView.this, oldPage, position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mListener == null) {
					return;
				}
				// Settling is ignored, so a drag and fling gives one start and one stop.
				if (state == SCROLL_STATE_DRAGGING) {
					mListener.onStartTracking(KTPagedView.this);
				} else if (state == SCROLL_STATE_IDLE) {
					mListener.onStopTracking(KTPagedView.this);
				}
			}
		});
	}

	public void setAdapter(KTPagedAdapter adapter) {
		// Unhooked first so the old adapter's changes no longer rebuild these pages.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		// adapter must be non-null, since it is dereferenced here.
		mAdapter.registerDataSetObserver(mDataSetObserver);
		mCurrentPage = 0;
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mAdapter.getCount();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// No view is reused; the page view itself is the key handed back to destroyItem
				// and isViewFromObject.
				View page = mAdapter.getView(position, null, container);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				// Pages are views bound to the adapter's data: rebuild them all when it changes
				return POSITION_NONE;
			}
		});
	}

	public void setOnPageChangeListener(OnKTPagedViewChangeListener listener) {
		mListener = listener;
	}
}
