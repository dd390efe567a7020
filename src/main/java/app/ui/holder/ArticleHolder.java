/*
 * Caches an article row's category, title, subtitle, date and thumbnail views, found once from the
 * item view, so an adapter can fill them through getters without repeated lookups.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.R;
import com.pelrolor.ui.view.CustomTextView;

public class ArticleHolder extends RecyclerView.ViewHolder {

    private CustomTextView categoryView;
    private CustomTextView titleView;
    private CustomTextView subtitleView;
    private CustomTextView dateView;
    private ImageView imageView;

    /**
     * Each lookup yields null if the inflated layout lacks that id, and the matching getter then
     * returns null.
     */
    public ArticleHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.tv_article_title);
        subtitleView = itemView.findViewById(R.id.tv_subtitle);
        dateView = itemView.findViewById(R.id.tv_date);
        categoryView = itemView.findViewById(R.id.tv_category);
        imageView = itemView.findViewById(R.id.iv_thumbnail);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public CustomTextView getSubtitleView() {
        return subtitleView;
    }

    public CustomTextView getTitleView() {
        return titleView;
    }

    public CustomTextView getCategoryView() {
        return categoryView;
    }

    public CustomTextView getDateView() {
        return dateView;
    }
}
