/*
 * Loads an image URL into the photo through the application's shared Picasso instance, using a
 * placeholder and center crop, sized to full screen width. It also wires the click listener and
 * shows the overlay only for header rows.
 */
package app.ui.holder;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.squareup.picasso.RequestCreator;

public class PhotoHolder extends RecyclerView.ViewHolder {

    private ImageView photo;
    private View overlay;

    public PhotoHolder(View itemView) {
        super(itemView);
        photo = itemView.findViewById(R.id.iv_icon);
        overlay = itemView.findViewById(R.id.view_overlay);
    }

    public void bind(String url, View.OnClickListener listener, boolean isHeader) {

        DisplayMetrics displayMetrics = itemView.getContext().getResources().getDisplayMetrics();

        RequestCreator creator = MorandiniApplication.getInstance().getPicasso()
                            .load(url)
                            .placeholder(R.drawable.drawable_placeholder)
                            .centerCrop();
        // resize the photo
        int widthPixels = displayMetrics.widthPixels;
        // The height is 0.432 of the width; e.g. a 1080 px wide screen gives 466.56, truncated to
        // 466.
        creator.resize(widthPixels, (int)(widthPixels * 0.432)).into(photo);

        // set the click listener
        photo.setOnClickListener(listener);
        // GONE hides the overlay and also removes its space from the layout for non-header rows.
        overlay.setVisibility(isHeader ? View.VISIBLE : View.GONE);
    }
}
