package com.pelrolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * A scroll view that tells its listener when a scroll has come to rest: after startScrollerTask, the
 * position is compared every 100 ms until it stops changing. A NestedScrollView, so that lists inside
 * it are measured at their full height.
 */
public class MyScrollView extends NestedScrollView {

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }

    private OnScrollStoppedListener onScrollStoppedListener;
    private int lastScrollY;

    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            // Two samples 100 ms apart at the same Y count as stopped. The listener is called and
            // polling ends.
            if (lastScrollY == getScrollY()) {
                if (onScrollStoppedListener != null) {
                    onScrollStoppedListener.onScrollStopped();
                }
            } else {
                lastScrollY = getScrollY();
                postDelayed(this, 100);
            }
        }
    };

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view never calls this itself; the owner must start it, for example when a touch ends.
     */
    public void startScrollerTask() {
        // The baseline is taken now, so a view that has not moved reports the stop at the first
        // check, 100 ms later.
        lastScrollY = getScrollY();
        postDelayed(scrollerTask, 100);
    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
        onScrollStoppedListener = listener;
    }
}
