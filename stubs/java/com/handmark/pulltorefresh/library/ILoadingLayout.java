/*
 * Stand-in for Android-PullToRefresh's ILoadingLayout (com.handmark.pulltorefresh 2.1.x, not served
 * here): the header's texts, as returned by PullToRefreshBase.getLoadingLayoutProxy.
 */
package com.handmark.pulltorefresh.library;

/**
 * Only setLastUpdatedLabel exists here, while the library also sets the pull, release and
 * refreshing labels.
 */
public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
