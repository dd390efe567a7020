/*
 * Shows a single label and makes the whole row clickable; bind resets both each time the holder is
 * reused.
 */
package app.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.R;
import com.pelrolor.ui.view.CustomTextView;

public class LabelHolder extends RecyclerView.ViewHolder {

    private CustomTextView labelText;

    public LabelHolder(View itemView) {
        super(itemView);
        labelText = itemView.findViewById(R.id.tv_label);
    }

    public void bind(String text, View.OnClickListener listener) {
        labelText.setText(text);
        // The listener goes on itemView, so a tap anywhere in the row triggers it.
        itemView.setOnClickListener(listener);
    }
}
