/*
 * getItemOffsets reserves, above each group's first row, a gap as tall as its header, and
 * onDrawOver paints the headers into those gaps after the rows are drawn. Header views are kept in
 * a cache keyed by header id and are never attached to the list, only measured, laid out and drawn
 * by hand. Changed header data therefore shows only after invalidateHeaders clears the cache.
 */
package stickyheaders;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws each group's header above the group's first row and keeps the header of the top group
 * stuck to the top of the list until the next group's header pushes it out (the work of
 * timehop's StickyRecyclerHeadersDecoration, whose 0.4.3 build links against the old support
 * RecyclerView). Header views are built once per header id until invalidateHeaders().
 */
public class HeaderInvalidator extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    private final LongSparseArray<View> headers = new LongSparseArray<>();

    public HeaderInvalidator(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    public void invalidateHeaders() {
        headers.clear();
    }

    /**
     * A row starts a group when it has a header (id not negative) and its id differs from the row
     * above; with ids 5, 5, 7, positions 0 and 2 start groups.
     */
    private boolean startsGroup(int position) {
        long id = adapter.getHeaderId(position);
        return id >= 0 && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    private View getHeader(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        View header = headers.get(id);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent, position);
            adapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            // A fixed height in the header's layout params is used exactly; otherwise the header
            // takes its natural height.
            int heightSpec = lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY), heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(id, header);
        }
        return header;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows being removed have no adapter position and get no gap.
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.top = getHeader(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The top visible row always gets a header, which makes it sticky even in the middle
            // of a group; other rows get one only when they start a group.
            if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) < 0 || (i > 0 && !startsGroup(position))) {
                continue;
            }
            View header = getHeader(parent, position);
            int top = child.getTop() - header.getHeight();
            if (i == 0) {
                top = Math.max(0, top);
                for (int j = 1; j < parent.getChildCount(); j++) {
                    int next = parent.getChildAdapterPosition(parent.getChildAt(j));
                    if (next != RecyclerView.NO_POSITION && startsGroup(next)) {
                        // The next group's header pushes the sticky one up: with header heights of
                        // 40 and the next group's first row at top 60, top becomes min(0, 60 - 40
                        // - 40) = -20.
                        top = Math.min(top, parent.getChildAt(j).getTop() - getHeader(parent, next).getHeight() - header.getHeight());
                        break;
                    }
                }
            }
            canvas.save();
            canvas.translate(0, top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
