/*
 * List footer that inflates its own layout and switches between a loading message with a spinner
 * and a display-more message. State changes are ignored until init has been called, and init also
 * makes the text visible.
 */
package com.pelrolor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrolor.R;

public class FooterItemView extends RelativeLayout {
    private final TextView mTextView;
    private final ProgressBar mProgressBar;

    private boolean mIsInitialized = false;

    public FooterItemView(final Context pContext) {
        this(pContext, null);
    }

    public FooterItemView(final Context pContext, final AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
        setBackgroundColor(getResources().getColor(R.color.feed_list_bkg));

        final LayoutInflater layoutInflater = LayoutInflater.from(pContext);
        // Inflating with attachToRoot true makes this view the parent, so findViewById below finds
        // the text and progress views.
        layoutInflater.inflate(R.layout.feed_list_footer, this, true);

        mTextView = (TextView) findViewById(R.id.feed_list_footer_text_view);
        mProgressBar = (ProgressBar) findViewById(R.id.feed_list_footer_progress_bar);
    }

    /**
     * Does nothing before init, so early refresh calls are lost rather than queued.
     */
    public void setRefreshState(final boolean pRefreshing) {
        if(mIsInitialized){
            if (pRefreshing) {
                mProgressBar.setVisibility(View.VISIBLE);
                mTextView.setText(getResources().getString(R.string.feed_list_loading_more_results));
            } else {
                mProgressBar.setVisibility(View.GONE);
                mTextView.setText(getResources().getString(R.string.feed_list_display_more_results));
            }
        }
    }

    public void init(){
        mIsInitialized = true;
        mTextView.setVisibility(View.VISIBLE);
    }
}
