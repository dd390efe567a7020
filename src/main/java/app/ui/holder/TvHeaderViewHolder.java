/*
 * Holds a header row's photo and footer layout, found once; only the photo is exposed through a
 * getter.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.R;

public class TvHeaderViewHolder extends RecyclerView.ViewHolder {
    private ImageView photo;
    private LinearLayout footerLayout;

    public TvHeaderViewHolder(View itemView) {
        super(itemView);
        photo = itemView.findViewById(R.id.iv_photo);
        footerLayout = itemView.findViewById(R.id.ll_footer);
    }

    public ImageView getPhoto() {
        return photo;
    }
}
