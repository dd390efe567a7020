/*
 * Stand-in for Chris Banes' Android-PullToRefresh PullToRefreshBase (com.handmark.pulltorefresh
 * 2.1.x, not served here): a vertical layout holding a header and the refreshable view. Pulling the
 * view down from its top past a threshold and letting go shows "Loading…" in the header and calls
 * the OnRefreshListener; onRefreshComplete hides the header again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final String PULL_LABEL = "Pull to refresh…";
	private static final String RELEASE_LABEL = "Release to refresh…";
	private static final String REFRESHING_LABEL = "Loading…";

	private final T mRefreshableView;
	private final TextView mHeader;
	private final int mTouchSlop;
	private final int mThreshold;
	private OnRefreshListener<T> mOnRefreshListener;
	private CharSequence mLastUpdatedLabel;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		mHeader.setPadding(padding, padding, padding, padding);
		mHeader.setVisibility(GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (64 * getResources().getDisplayMetrics().density);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view is scrolled to its top, so that a pull may start. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the refreshing header (without calling the listener). */
	public final void setRefreshing(boolean doScroll) {
		// doScroll is ignored: the header appears at once, where the library scrolls it into view
		// when doScroll is true.
		mRefreshing = true;
		showHeader(REFRESHING_LABEL);
	}

	public final void onRefreshComplete() {
		// Hides the header at once, where the library scrolls it back out of view.
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mLastUpdatedLabel = label;
			}
		};
	}

	private void showHeader(String label) {
		mHeader.setText(mLastUpdatedLabel == null ? label : label + "\n" + mLastUpdatedLabel);
		mHeader.setVisibility(VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mPulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mPulling && event.getY() - mDownY > mTouchSlop && isReadyForPull()) {
					mPulling = true;
				}
				break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		// A pull only changes the header's text; unlike the library, nothing slides down with the
		// finger.
		float pulled = event.getY() - mDownY;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mPulling = isReadyForPull();
				return mPulling;
			case MotionEvent.ACTION_MOVE:
				if (mPulling) {
					showHeader(pulled >= mThreshold ? RELEASE_LABEL : PULL_LABEL);
				}
				return mPulling;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!mPulling) {
					return false;
				}
				mPulling = false;
				if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled >= mThreshold) {
					setRefreshing(true);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh(this);
					}
				} else {
					mHeader.setVisibility(GONE);
				}
				return true;
		}
		return mPulling;
	}
}
