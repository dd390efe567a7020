/*
 * Holds a summary row's container, three texts and a thumbnail, found once and exposed through
 * getters. getTitleText returns the view with id time_text, getHeaderText the one with id
 * tv_title, and getSubtitleText the one with id tv_read_more, so choose a getter by the id it
 * resolves.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.R;

public class SummaryHolder extends RecyclerView.ViewHolder {

    private LinearLayout container;
    private TextView headerText;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView thumbnail;


    public SummaryHolder(View itemView) {
        super(itemView);

        container = itemView.findViewById(R.id.ll_container);
        titleText = itemView.findViewById(R.id.time_text);
        headerText = itemView.findViewById(R.id.tv_title);
        subtitleText = itemView.findViewById(R.id.tv_read_more);
        thumbnail = itemView.findViewById(R.id.iv_icon);
    }

    public TextView getTitleText() {
        return titleText;
    }

    public ImageView getThumbnail() {
        return thumbnail;
    }

    public TextView getSubtitleText() {
        return subtitleText;
    }

    public TextView getHeaderText() {
        return headerText;
    }

    public LinearLayout getContainer() {
        return container;
    }
}
