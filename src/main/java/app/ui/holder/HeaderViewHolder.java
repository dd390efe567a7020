package app.ui.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row that shows the one in-feed ad view. The view moves to the row being bound, so it is
 * taken out of the row that held it before.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public HeaderViewHolder(View itemView) {
        super(itemView);
    }

    public void attachView(View view) {
        // Already in this row: nothing to do.
        if (view.getParent() == itemView) return;
        // A view has one parent; addView throws while the old row still holds it.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        ((ViewGroup) itemView).addView(view);
    }
}
