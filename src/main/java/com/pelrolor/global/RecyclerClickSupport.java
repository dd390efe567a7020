/*
 * Turns clicks on RecyclerView item views into position-based callbacks. Each child view gets the
 * shared click and long-click listeners when it is attached to the window, and a click looks up
 * that view's holder to report its adapter position. One instance per RecyclerView is kept in the
 * view's tag, so addTo returns the existing one. Listeners are installed only on attach, and only
 * if a callback is set at that moment, so children attached earlier must be reattached to become
 * clickable.
 */
package com.pelrolor.global;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.R;

public class RecyclerClickSupport {

    private final RecyclerView recyclerView;
    private RecyclerClickSupport.OnItemClickListener itemClickListener;
    private RecyclerClickSupport.OnItemLongClickListener itemLongClickListener;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // getAdapterPosition can be NO_POSITION (-1) while an adapter update is pending;
                // it is passed to the callback unchanged.
                itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
            }
            // Returning false leaves the long press unconsumed, so the view's normal handling
            // continues.
            return false;
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener attachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (itemClickListener != null) {
                view.setOnClickListener(onClickListener);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(onLongClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    private RecyclerClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Storing itself in the tag lets addTo reuse this instance instead of adding a second
        // attach listener.
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
    }

    /**
     * Returns the instance stored under the item_click_support tag, and creates and registers one
     * only on first use.
     */
    public static RecyclerClickSupport addTo(RecyclerView recyclerView) {
        RecyclerClickSupport support = (RecyclerClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (support == null) {
            support = new RecyclerClickSupport(recyclerView);
        }
        return support;
    }

    public RecyclerClickSupport setOnItemClickListener(RecyclerClickSupport.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    // region Interface OnItemClickListener
    public interface OnItemClickListener {

        void onItemClick(RecyclerView recyclerView, int position, View v);
    }
// endregion

    // region Interface OnItemLongClickListener
    public interface OnItemLongClickListener {

        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }
    // endregion
}
