/*
 * Pages a list of articles in a ViewPager on the details screen, one article card per page.
 * instantiateItem inflates a fresh view, fills it through bindArticle, adds it to the container
 * and returns the view itself as the page key. isViewFromObject matches that key by equality, and
 * destroyItem removes it from the container. A tap on a page opens that article through
 * DetailsActivity by its nid.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.global.AppUtils;
import com.pelrolor.model.BaseArticle;
import com.pelrolor.ui.activity.DetailsActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.ui.holder.ArticleViewHolder;

public class ArticlePagerAdapter extends PagerAdapter implements View.OnClickListener {

    private DetailsActivity activity;

    private Picasso picasso;

    private List<BaseArticle> articles;

    /**
     * Built once from the constructor's context and reused for every page.
     */
    private LayoutInflater inflater;

    public ArticlePagerAdapter(Context context, List<BaseArticle> articles, DetailsActivity activity) {
        this.articles = articles;
        picasso = MorandiniApplication.getInstance().getPicasso();
        this.activity = activity;

        inflater = LayoutInflater.from(context);
    }

    private void bindArticle(ArticleViewHolder holder, int position) {
        BaseArticle article = articles.get(position);

        // Each page gets a newly inflated view, so there is no earlier request to cancel; the
        // default drawable remains when the article has no images.
        holder.getIconImage().setImageResource(R.drawable.default_image);

        if (!article.getImages().isEmpty()) {
            // Only the first image is used, scaled to fill and cropped.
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

        // The tag hands the article to onClick, which reads its nid.
        holder.itemView.setTag(article);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.article_item, container, false);
        ArticleViewHolder holder = new ArticleViewHolder(view);
        bindArticle(holder, position);
        container.addView(view);

        return view;
    }

    @Override
    public void onClick(View view) {
        BaseArticle article = (BaseArticle) view.getTag();

        activity.openArticleById(article.getNid(), null, true);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
