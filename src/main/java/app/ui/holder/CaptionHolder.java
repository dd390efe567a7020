/*
 * Holds an image caption's text and its separator view, found once and exposed through getters for
 * whatever binds the row.
 */
package app.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.R;
import com.pelrolor.ui.view.CustomTextView;

public class CaptionHolder extends RecyclerView.ViewHolder {

    private CustomTextView captionText;
    private View captionDivider;

    public CaptionHolder(View itemView) {
        super(itemView);

        captionText = itemView.findViewById(R.id.tv_image_caption);
        captionDivider = itemView.findViewById(R.id.v_caption_separator);
    }

    public View getCaptionDivider() {
        return captionDivider;
    }

    public CustomTextView getCaptionText() {
        return captionText;
    }
}
