/*
 * Lists related articles on the details screen in a RecyclerView using the related_article_item
 * layout. onBindViewHolder fills each recycled ArticleViewHolder from its list position and tags
 * its view with the article. A tap then sends that article's nid to
 * DetailsActivity.openArticleById. The list passed in is read directly, so its size is the item
 * count.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.global.AppUtils;
import com.pelrolor.model.BaseArticle;
import com.pelrolor.ui.activity.DetailsActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.ui.holder.ArticleViewHolder;

public class RelatedArticlesAdapter extends RecyclerView.Adapter<ArticleViewHolder> implements View.OnClickListener {

    private DetailsActivity activity;

    private Picasso picasso;

    private List<BaseArticle> articles;

    private LayoutInflater inflater;

    public RelatedArticlesAdapter(Context context, List<BaseArticle> articles, DetailsActivity activity) {
        this.articles = articles;
        picasso = MorandiniApplication.getInstance().getPicasso();
        this.activity = activity;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        BaseArticle article = articles.get(position);

        // Holders are recycled, so a load still pending for the previous article is cancelled
        // before the default drawable and the new image are set; articles without images keep the
        // default.
        picasso.cancelRequest(holder.getIconImage());
        holder.getIconImage().setImageResource(R.drawable.default_image);

        if (!article.getImages().isEmpty()) {
            // Only the first image is shown, scaled to fill and cropped.
            picasso.load(article.getImages().get(0).getImagePrincipal())
                    .placeholder(R.drawable.default_image)
                    .fit()
                    .centerCrop()
                    .into(holder.getIconImage());
        }

        holder.getTitleText().setText(article.getTitle());
        holder.getLabelText().setText(article.getViewsCount());
        holder.getBodyText().setText(article.getCommentsCount());
        holder.getFooterText().setText(AppUtils.formatDate(article.getPublicationDate()));
        holder.getTimeText().setText(article.getCategory());

        holder.itemView.setTag(article);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_article_item, parent, false);
        ArticleViewHolder holder = new ArticleViewHolder(view);

        return holder;
    }

    @Override
    public void onClick(View view) {
        // Every item view gets this listener in onBindViewHolder along with a BaseArticle tag, so
        // the cast holds.
        BaseArticle article = (BaseArticle) view.getTag();

         activity.openArticleById(article.getNid(), null, true);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }
}
