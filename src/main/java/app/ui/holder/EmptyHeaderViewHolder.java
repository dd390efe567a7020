/*
 * Wraps a header row's view as is, looking up no child views.
 */
package app.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyHeaderViewHolder extends RecyclerView.ViewHolder {

    public EmptyHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
