/*
 * Feeds ViewPager pages from a cursor, one freshly built CarouselItemView per row, bound to the
 * row at its position. Each page is added to the container when instantiated and removed when
 * destroyed. Clicks on a page go to the registered OnCarouselItemClickListener with the feed id
 * and title. swapCursor replaces the data and tells the pager to refresh, and a null cursor yields
 * zero pages.
 */
package com.pelrolor.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelrolor.ui.widget.CarouselItemView;

/**
 * Pager adapter showing one {@link CarouselItemView} per cursor row.
 */
public class CarouselAdapter extends PagerAdapter {

	public static final String TAG = "com.pelrolor.ui.adapters.CarouselAdapter";

	private final Context mContext;
	private Cursor mData;
	private OnCarouselItemClickListener mListener;

	public CarouselAdapter(Context context, Cursor cursor) {
		mData = cursor;
		mContext = context;
	}

	@Override
	public int getCount() {
		// With no cursor set, the pager sees zero pages.
		return mData == null ? 0 : mData.getCount();
	}

	@Override
	public Object instantiateItem(final View container, final int position) {
		// Move the cursor at the right position
		mData.moveToPosition(position);
		final CarouselItemView item = new CarouselItemView(mContext);
		item.setData(mData, position);
		item.setOnCarouselFeedItemClickListener(new CarouselItemView.OnCarouselFeedItemClickListener() {
			@Override
			public void onCarouselFeedItemClick(String feedId, String title) {
				// The cursor is re-checked at click time: if it was swapped to null or no longer
				// reaches this position, the click is dropped.
				if (mData != null && mData.moveToPosition(position)) {
					mListener.onCarouselItemClick(feedId, title);
				}
			}
		});

		((ViewGroup) container).addView(item);
		return item;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((RelativeLayout) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so a page matches its key only when both
		// are the same object.
		return view == object;
	}

	/**
	 * Replaces the cursor and refreshes the pages.
	 * @param cursor
	 */
	public void swapCursor(Cursor cursor) {
		mData = cursor;
		notifyDataSetChanged();
	}

	public static interface OnCarouselItemClickListener {
		void onCarouselItemClick(String itemId, String title);
	}

	public void setOnCarouselItemClickListener(OnCarouselItemClickListener listener) {
		mListener = listener;
	}
}
