/*
 * Vertical header that stacks a breaking-news view above a carousel and forwards cursors,
 * listeners and queries to them. Count and current item come from the carousel only.
 */
package com.pelrolor.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelrolor.ui.adapters.CarouselAdapter;

public class HeaderItemView extends LinearLayout {

    private CarouselView mCarouselView;
    private BreakingNewsView mBreakingNewsView;


    public HeaderItemView(final Context pContext) {
        this(pContext, null);
    }

    public HeaderItemView(final Context pContext, final AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
        init(pContext, pAttributeSet);
    }

    private void init(final Context pContext, final AttributeSet pAttributeSet) {
        setOrientation(LinearLayout.VERTICAL);

        // One LayoutParams instance is shared by both children, which gives each full width and
        // wrapped height.
        final LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Both children are built with the header's own attribute set.
        mCarouselView = new CarouselView(pContext, pAttributeSet);
        mCarouselView.setLayoutParams(layoutParams);

        mBreakingNewsView = new BreakingNewsView(pContext, pAttributeSet);
        mBreakingNewsView.setLayoutParams(layoutParams);

        // Adding the breaking-news view first places it above the carousel.
        addView(mBreakingNewsView);
        addView(mCarouselView);
    }

    public void swapCursor(final Cursor pCursor) {
        mCarouselView.swapCursor(pCursor);
    }

    public int getCount() {
        return mCarouselView.getCount();
    }

    public void setBreakingNews(final Cursor pCursor) {
        mBreakingNewsView.setBreakingNews(pCursor);
    }

    public int getCurrentItem() {
        return mCarouselView.getCurrentItem();
    }

    public void setOnCarouselItemClickListener(final CarouselAdapter.OnCarouselItemClickListener pListener) {
        mCarouselView.setOnCarouselItemClickListener(pListener);
    }

    public void setOnBreakingNewsClickListener(final BreakingNewsView.OnBreakingNewsItemClickListener pListener) {
        mBreakingNewsView.setOnBreakingNewsClickListener(pListener);
    }

    /**
     * Only the carousel's visibility changes. The header itself and the breaking-news view keep
     * theirs.
     */
    @Override
    public void setVisibility(final int visibility) {
        mCarouselView.setVisibility(visibility);
    }
}
