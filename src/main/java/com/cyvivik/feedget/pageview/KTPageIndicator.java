/*
 * Shows a horizontal row of dot ImageViews, one per page, with one dot drawn using the selected
 * drawable and the rest using the unselected one. Styled attributes supply the drawables, spacing,
 * count and active index at construction. setDotCount rebuilds the children. setActiveDot moves
 * the selected drawable from the view held in mLastSelectedPoint to the new one.
 */
package com.cyvivik.feedget.pageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrolor.R;

public class KTPageIndicator extends LinearLayout
{

	public static final int NO_ACTIVE_DOT = -1;

	/**
	 * The view currently showing the selected drawable; it is cleared whenever the children are
	 * rebuilt, so a removed view is never reset.
	 */
	private ImageView mLastSelectedPoint;
	private int mActiveDot = NO_ACTIVE_DOT;
	private int mDotCount = MIN_DOT_COUNT;

	private Drawable mUnselectedDotDrawable;
	private Drawable mSelectedDotDrawable;
	private int mDotSpacing;

	private static final int MIN_DOT_COUNT = 1;

	public KTPageIndicator(Context context)
	{
		this(context, null);
	}

	public KTPageIndicator(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.attr.ktPageIndicatorStyle);
	}

	public KTPageIndicator(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);
		initPageIndicator();
		// The indexes 0 to 4 passed to the getters below are positions inside the KTPageIndicator
		// styleable, with defStyle as the default style attribute.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KTPageIndicator, defStyle, 0);
		// The drawables and spacing are read before the dots are built, so the dots get them.
		setSelectedDotDrawable(a.getDrawable(3));
		setUnselectedDotDrawable(a.getDrawable(2));
		setDotSpacing(a.getDimensionPixelSize(4, mDotSpacing));
		setDotCount(a.getInt(0, mDotCount));
		// Set after the count so the index is clamped against the new number of dots.
		setActiveDot(a.getInt(1, mActiveDot));
		a.recycle();
	}

	private void initPageIndicator()
	{
		mDotCount = MIN_DOT_COUNT;
		mActiveDot = 0;
		mDotSpacing = 0;
		setOrientation(HORIZONTAL);
	}

	public int getDotCount()
	{
		return mDotCount;
	}

	public void setDotCount(int value)
	{
		if (value < MIN_DOT_COUNT)
			value = 1;
		// Children are rebuilt only when the count changes, so an equal value keeps the current
		// dots and selection.
		if (mDotCount != value)
		{
			mDotCount = value;
			initImagesPoints();
		}
	}

	private void initImagesPoints()
	{
		// Rebuild the dot views so the child count matches mDotCount
		removeAllViews();
		mLastSelectedPoint = null;
		Context context = getContext();
		for (int i = 0; i < mDotCount; i++)
		{
			ImageView img = new ImageView(context);
			// Spacing becomes left and right padding, so two neighbouring dots are 2 × mDotSpacing
			// apart; dots built earlier keep their old padding when spacing changes later.
			img.setPadding(mDotSpacing, 0, mDotSpacing, 0);
			img.setImageDrawable(mUnselectedDotDrawable);
			addView(img);
		}
	}

	public int getActiveDot()
	{
		return mActiveDot;
	}

	public void setActiveDot(int value)
	{
		// Any index outside 0..count-1 becomes NO_ACTIVE_DOT; with 3 dots, both 5 and -4 give -1.
		if (value < NO_ACTIVE_DOT)
			value = NO_ACTIVE_DOT;
		else if (value > mDotCount - 1)
			value = NO_ACTIVE_DOT;

		mActiveDot = value;

		// getChildAt returns null for -1, so an out-of-range index changes no drawable; selecting
		// the view that is already selected is also skipped.
		ImageView img = (ImageView) getChildAt(value);
		if (img != null && img != mLastSelectedPoint)
		{
			if (mLastSelectedPoint != null)
				mLastSelectedPoint.setImageDrawable(mUnselectedDotDrawable);
			img.setImageDrawable(mSelectedDotDrawable);
			mLastSelectedPoint = img;
		}

	}

	public Drawable getSelectedDotDrawable()
	{
		return mSelectedDotDrawable;
	}

	public void setSelectedDotDrawable(Drawable d)
	{
		if (d != mSelectedDotDrawable)
		{
			mSelectedDotDrawable = d;
			if (d != null)
			{
				// A drawable without an intrinsic size is stored but gets no bounds or callback,
				// and the method returns before layout is requested; dot views already built keep
				// their drawable either way.
				if (d.getIntrinsicHeight() == -1 || d.getIntrinsicWidth() == -1)
					return;
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				d.setCallback(this);
				if (d.isStateful())
				{
					d.setState(getDrawableState());
				}
			}
			requestLayout();
			invalidate();
		}
	}

	public Drawable getUnselectedDotDrawable()
	{
		return mUnselectedDotDrawable;
	}

	public void setUnselectedDotDrawable(Drawable d)
	{
		if (d != mUnselectedDotDrawable)
		{
			mUnselectedDotDrawable = d;
			if (d != null)
			{
				if (d.getIntrinsicHeight() == -1 || d.getIntrinsicWidth() == -1)
					return;
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				d.setCallback(this);
				if (d.isStateful())
				{
					d.setState(getDrawableState());
				}
			}
			requestLayout();
			invalidate();
		}
	}

	public int getDotSpacing()
	{
		return mDotSpacing;
	}

	public void setDotSpacing(int value)
	{
		if (value != mDotSpacing)
		{
			mDotSpacing = value;
			requestLayout();
			invalidate();
		}
	}

}
