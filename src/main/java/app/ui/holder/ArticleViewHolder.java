/*
 * Holds one row's eleven views (label, title, body, footer and time texts, a divider, thumbnail
 * and icon images, and badge, action and root layouts), resolved once here and exposed through
 * getters for an adapter to bind. It uses the same ids as CardHolder.
 */
package app.ui.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.R;

public class ArticleViewHolder extends RecyclerView.ViewHolder {

    private TextView timeText;
    private TextView bodyText;
    private View dividerView;
    private ImageView thumbImage;
    private ImageView iconImage;
    private FrameLayout badgeLayout;
    private LinearLayout actionLayout;
    private RelativeLayout rootLayout;
    private TextView footerText;
    private TextView titleText;
    private TextView labelText;

    /**
     * Lookups run only in this constructor. A holder that RecyclerView recycles keeps these
     * references for every later item it binds.
     */
    public ArticleViewHolder(View itemView) {
        super(itemView);

        labelText = itemView.findViewById(R.id.text_label);
        bodyText = itemView.findViewById(R.id.tv_body);
        titleText = itemView.findViewById(R.id.tv_title);
        footerText = itemView.findViewById(R.id.tv_footer);
        timeText = itemView.findViewById(R.id.time_text);
        // The divider is kept as a plain View, so callers get only View methods such as
        // setVisibility.
        dividerView = itemView.findViewById(R.id.option_divider);
        thumbImage = itemView.findViewById(R.id.iv_thumb);
        iconImage = itemView.findViewById(R.id.iv_icon);
        badgeLayout = itemView.findViewById(R.id.fl_badge_layout);
        actionLayout = itemView.findViewById(R.id.ll_action);
        rootLayout = itemView.findViewById(R.id.rl_root);

    }

    public TextView getTimeText() {
        return timeText;
    }

    public TextView getBodyText() {
        return bodyText;
    }

    public View getDividerView() {
        return dividerView;
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    public FrameLayout getBadgeLayout() {
        return badgeLayout;
    }

    public LinearLayout getActionLayout() {
        return actionLayout;
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public ImageView getThumbImage() {
        return thumbImage;
    }

    public TextView getFooterText() {
        return footerText;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public TextView getLabelText() {
        return labelText;
    }
}
