/*
 * Shows or hides a load-more view by switching its layout height between a fixed expanded value
 * and 1. isExpanded reads that height back, so the layout params hold the only state.
 */
package app.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.R;
import com.pelrolor.global.AppUtils;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    private View contentView;
    private final int expandedHeight;

    public LoadMoreViewHolder(View itemView) {
        super(itemView);

        contentView = itemView.findViewById(R.id.view_load_more);

        // get the expanded height
        expandedHeight = (int) AppUtils.dpToPx(50.0F, contentView.getContext());
    }

    public void collapse() {

        // Height 1 is the collapsed marker; isExpanded counts any larger value as expanded.
        contentView.getLayoutParams().height = 1;
        // Editing the params object in place does not trigger a new layout pass by itself, so one
        // is requested.
        contentView.requestLayout();
    }

    public void expand() {

        // set the content view visible
        contentView.getLayoutParams().height = expandedHeight;
        contentView.requestLayout();
    }

    public boolean isExpanded() {
        return contentView.getLayoutParams().height > 1;
    }
}
