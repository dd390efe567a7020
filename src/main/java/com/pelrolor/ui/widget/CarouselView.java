/*
 * Stacks a ViewPager and a page indicator in a FrameLayout and keeps them in step: swapCursor
 * feeds the adapter and rebuilds the dots, and a page-change listener moves the active dot on each
 * swipe.
 */
package com.pelrolor.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.cyvivik.feedget.pageview.KTPageIndicator;
import com.pelrolor.R;
import com.pelrolor.ui.adapters.CarouselAdapter;

/**
 * Carousel of the feed list's header: the carousel feed's items as swiped pages
 * ({@link CarouselAdapter}) with a dot per page marking the current one. Hidden while it has no
 * items.
 */
public class CarouselView extends FrameLayout {

    private final ViewPager mPager;
    private final CarouselAdapter mAdapter;
    private final KTPageIndicator mIndicator;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter starts with no cursor, so the pager has no pages until swapCursor is called.
        mAdapter = new CarouselAdapter(context, null);
        mPager = new ViewPager(context);
        mPager.setAdapter(mAdapter);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.carousel_height)));

        mIndicator = new KTPageIndicator(context);
        mIndicator.setUnselectedDotDrawable(getResources().getDrawable(R.drawable.carousel_dot));
        mIndicator.setSelectedDotDrawable(getResources().getDrawable(R.drawable.carousel_dot_selected));
        mIndicator.setDotSpacing(getResources().getDimensionPixelSize(R.dimen.carousel_dot_spacing));
        // Added after the pager, so the FrameLayout draws the dots on top of the pages, centred
        // along the bottom edge.
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mIndicator.setActiveDot(position);
            }
        });
        setVisibility(GONE);
    }

    /**
     * After a swap the dot count is reset from the adapter and the active dot is re-marked from
     * the pager. For example, a cursor of three rows gives three dots and shows the view, while a
     * cursor with no rows hides it again.
     */
    public void swapCursor(Cursor cursor) {
        mAdapter.swapCursor(cursor);
        mIndicator.setDotCount(mAdapter.getCount());
        mIndicator.setActiveDot(mPager.getCurrentItem());
        setVisibility(mAdapter.getCount() > 0 ? VISIBLE : GONE);
    }

    public int getCount() {
        return mAdapter.getCount();
    }

    public int getCurrentItem() {
        return mPager.getCurrentItem();
    }

    public void setOnCarouselItemClickListener(CarouselAdapter.OnCarouselItemClickListener listener) {
        mAdapter.setOnCarouselItemClickListener(listener);
    }
}
