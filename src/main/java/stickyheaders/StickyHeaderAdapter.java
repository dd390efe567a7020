package stickyheaders;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows are grouped under headers (timehop's StickyRecyclerHeadersAdapter, with the
 * row position given to onCreateHeaderViewHolder). A negative header id means no header.
 */
public interface StickyHeaderAdapter {
    /**
     * position is the row the header is shown for: the group's first row, or the top visible row.
     */
    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int position);

    /**
     * Adjacent rows with the same id share one header. The id also keys the cached header view.
     */
    long getHeaderId(int position);

    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);
}
