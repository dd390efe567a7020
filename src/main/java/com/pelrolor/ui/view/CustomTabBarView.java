/*
 * Creates one equally weighted CustomTextView per entry of R.array.pager_titles in the
 * constructor, so the number of tabs is the length of that array. A tap first recolours the tabs
 * and then tells the listener. setPosition alone only recolours and notifies nothing.
 */
package com.pelrolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelrolor.R;

/**
 * A row of the home page titles (pager_titles); the selected one is highlighted and a tap reports
 * its position.
 */
public class CustomTabBarView extends LinearLayout {

    public interface OnPositionChangeListener {
        void onPositionChanged(int position);
    }

    private OnPositionChangeListener positionChangeListener;

    public CustomTabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] titles = context.getResources().getStringArray(R.array.pager_titles);
        for (int i = 0; i < titles.length; i++) {
            // Copied to a final local so each click lambda keeps its own index.
            final int position = i;
            CustomTextView item = new CustomTextView(context, null);
            item.setText(titles[i]);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(v -> {
                setPosition(position);
                if (positionChangeListener != null) positionChangeListener.onPositionChanged(position);
            });
            // A width of 0 with weight 1 splits the row evenly between the titles.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setPosition(0);
    }

    public void setPositionChangeListener(OnPositionChangeListener listener) {
        positionChangeListener = listener;
    }

    /**
     * Every tab but the selected one gets tab_unselected, while the selected one is green at 0 and
     * orange elsewhere, e.g. setPosition(2) paints tab 2 orange. An out-of-range position leaves
     * every tab unselected.
     */
    public void setPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((CustomTextView) getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                    i != position ? R.color.tab_unselected : position == 0 ? R.color.tab_green : R.color.tab_orange));
        }
    }
}
