/*
 * Feeds a RecyclerView home list in one of two modes. When the database holds a special edition
 * news, the list is a title row followed by one row per image. Otherwise it shows the featured
 * articles, an ad row, the regular articles with null slots where a header view is shown, and a
 * load-more footer at the end. The position arithmetic in getItemViewType and the bind methods
 * relies on featuredArticles and articles, which the constructor and refreshArticles fill from the
 * database manager, and on setArticles and appendArticles inserting the null slots. Paging runs
 * from onLoadMore through the LoadMoreListener until onArticlesLoaded or finishLoadingMore ends it
 * and the footer is rebound.
 */
package app.adapter;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listener.ArticleClickListener;
import listener.LoadMoreListener;
import listener.ArticleScrollListener;
import listener.PaginatedAdapter;
import app.ui.holder.ArticleViewHolder;
import app.ui.holder.CardHolder;
import app.ui.holder.HeaderViewHolder;
import app.ui.holder.LabelHolder;
import app.ui.holder.LoadMoreViewHolder;
import app.ui.holder.PhotoHolder;
import app.ui.holder.PlaceholderHolder;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.global.AppLogger;
import com.pelrolor.global.AppUtils;
import com.pelrolor.model.Article;
import com.pelrolor.model.ArticleDetail;
import com.pelrolor.model.BaseArticle;
import com.pelrolor.model.Image;
import com.pelrolor.model.News;
import com.pelrolor.ui.activity.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implements PaginatedAdapter for the scroll listener registered in the constructor, and
 * View.OnClickListener so that every article row shares this one click handler.
 */
public class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PaginatedAdapter, View.OnClickListener {

    private static final String TAG = ArticleListAdapter.class.getSimpleName();

    private MainActivity activity;
    private Picasso picasso;

    private List<ArticleDetail> featuredArticles;
    private List<Article> articles;

    private LoadMoreListener loadMoreListener;
    private ArticleClickListener articleClickListener;

    /**
     * Read when the adapter is built and again in refreshArticles. While it is non-null,
     * getItemCount and getItemViewType switch the whole list to special edition rows, and the
     * article lists are not shown.
     */
    private News specialEditionNews = MorandiniApplication.getInstance()
      .getDataBaseManager()
      .getSpecialEditionNews();

    /**
     * Display width in pixels, taken in the constructor. Every image and row height is derived
     * from it as width × 0.432.
     */
    private int screenWidth;
    /**
     * True from the moment onLoadMore requests a page until onArticlesLoaded or finishLoadingMore
     * clears it. While it is true the footer binds expanded, and only then are loaded articles
     * accepted.
     */
    private boolean loadingMore;
    private LoadMoreViewHolder footerHolder;
    private PlaceholderHolder adHolder;
    /**
     * Set by onLoadMore when the last row shows, and cleared when a load ends, so a bind expands
     * the footer only while the user is at the end.
     */
    private boolean lastItemVisible;
    /**
     * Taken from the finished flag of the last loaded page and reset by refreshArticles. Once it
     * is true, onLoadMore requests nothing more.
     */
    private boolean endReached;
    private boolean loadMoreEnabled;
    /**
     * Attached into type 6 rows by bindAdView. It stays null until setHeaderView is called, and
     * until then those rows bind empty.
     */
    private View headerView;

    public ArticleListAdapter(MainActivity activity,
                              LoadMoreListener loadMoreListener,
                              RecyclerView rv,
                              LinearLayoutManager linearLayoutManager,
                              boolean enableLoadMore,
                              ArticleClickListener articleClickListener) {
        this.loadMoreEnabled = enableLoadMore;
        this.activity = activity;
        featuredArticles = MorandiniApplication.getInstance().getDataBaseManager().getArticlesTitle();

        // The list must exist before setArticles runs, because setArticles clears it and rebuilds
        // it with its null slot.
        articles = new ArrayList<>();
        setArticles(MorandiniApplication.getInstance()
          .getDataBaseManager()
          .getArticles());

        picasso = MorandiniApplication.getInstance().getPicasso();

        this.loadMoreListener = loadMoreListener;
        this.articleClickListener = articleClickListener;

        rv.addOnScrollListener(new ArticleScrollListener(linearLayoutManager, this, rv));

        // The metrics come from the default display of the activity's window, so screenWidth is
        // the full screen width, not the RecyclerView's width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
    }

    private int getScreenWidth() {
        return screenWidth;
    }

    private void appendArticles(List<Article> newItems) {
        int last = articles.size() - 1;
        int i = 0;
        // null entries are slots for the header view; they do not consume an item
        while (i < newItems.size()) {
            // With no null yet, -1 + 7 == last means the list holds exactly 7 items, so the first
            // slot goes at index 7.
            if (findPlaceholderIndex() + 7 == last && findPlaceholderIndex() == -1) {
                articles.add(null);
            } else if (findPlaceholderIndex() + 10 == last) {
                articles.add(null);
            } else {
                Article item = newItems.get(i);
                // A duplicate nid is not added but still advances i, so it is simply dropped.
                if (isNewArticle(articles, item)) {
                    articles.add(item);
                }
                i++;
            }
            // Recomputed after every step, because both slot checks above compare against the
            // current last index.
            last = articles.size() - 1;
        }
    }

    /**
     * Rebuilds the list from newArticles in order, with a single null slot at index 4 once there
     * is a fifth article. For example, 6 articles give [a0, a1, a2, a3, null, a4, a5]. Four or
     * fewer give no slot, because the loop ends before count reaches 4.
     */
    private void setArticles(List<Article> newArticles) {
        articles.clear();
        int index = 0;
        int count = 0;
        while (index < newArticles.size()) {
            // count keeps growing past 4, so this branch fires only once, and it does not consume
            // an article.
            if (count == 4) {
                articles.add(null);
            } else {
                articles.add(newArticles.get(index));
                index++;
            }
            count++;
        }
    }

    /**
     * Phone sizing for a regular card. The badge spans the screen width at 0.432 of it, so a 1080
     * px screen gives a 466 px image height. The divider is hidden.
     */
    private void bindWideImageLayout(CardHolder holder) {
        final int imageWidth = getScreenWidth();
        final int imageHeight = (int) (imageWidth * 0.432);

        ViewGroup.LayoutParams params = holder.getBadgeLayout().getLayoutParams();
        // The height goes through AppUtils.pxToDp and back times density. The
        // extra 100 on the row is added before scaling, so it grows with screen density.
        params.height = (int) (AppUtils.pxToDp(imageHeight, activity) * activity.getResources()
          .getDisplayMetrics().density);
        params.width = imageWidth;
        holder.getBadgeLayout().setLayoutParams(params);
        holder.getDividerView().setVisibility(View.GONE);

        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.height = (int) ((AppUtils.pxToDp(imageHeight, activity) + 100) * activity.getResources()
          .getDisplayMetrics().density);
        holder.itemView.setLayoutParams(layoutParams);
    }

    /**
     * Tablet sizing uses raw pixels with no density scaling. For a 1536 px screen the badge is 663
     * px high and the row is 663 + 240 = 903 px.
     */
    private void bindTallImageLayout(CardHolder holder) {
      final int imageWidth = getScreenWidth();
      final int imageHeight = (int) (imageWidth * 0.432);

      ViewGroup.LayoutParams params = holder.getBadgeLayout().getLayoutParams();
      params.height = (int) imageHeight;
      params.width = imageWidth;
      holder.getBadgeLayout().setLayoutParams(params);
      holder.getDividerView().setVisibility(View.GONE);

      ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
      layoutParams.height = (int) imageHeight + 240;
      holder.itemView.setLayoutParams(layoutParams);
    }

    /**
     * The featured index is position, shifted down by one while a special edition is loaded. An
     * item is used only when featuredArticles has more entries than position.
     */
    private void bindFeaturedItem(ArticleViewHolder holder, int position) {
        BaseArticle item = null;
        if (featuredArticles.size() > position) {
            if (specialEditionNews != null) {
                item = featuredArticles.get(position - 1);
            } else {
                item = featuredArticles.get(position);
            }
        }

        if (item != null) {
            if (!AppUtils.isTablet(activity)) {
                layoutFirstFeatured(position, holder);
            } else {
                layoutFeatured(position, holder);
            }

            // The placeholder is set first so a recycled view does not keep the previous article's
            // image. It is replaced by the first image's main URL when the article has images.
            picasso.load(R.drawable.img_item_placeholder).fit().centerCrop().into(holder.getIconImage());
            if (!item.getImages().isEmpty()) {
                picasso.load(item.getImages().get(0).getImagePrincipal())
                  .placeholder(R.drawable.img_item_placeholder)
                  .fit().centerCrop()
                  .into(holder.getIconImage());
            }

            holder.getTitleText().setText(item.getTitle());
            holder.getLabelText().setText(item.getViewsCount());
            holder.getBodyText().setText(item.getCommentsCount());
            holder.getFooterText().setText(AppUtils.formatDayMonthTime(item.getPublicationDate()));
            holder.getTimeText().setText(item.getCategory());

            // Featured rows get a black action bar and a white title, and their root layout is
            // hidden.
            holder.getActionLayout().setBackgroundColor(Color.BLACK);
            holder.getTitleText().setTextColor(Color.WHITE);
            holder.getRootLayout().setVisibility(View.GONE);

            // The tag is an ArticleDetail from featuredArticles, and onClick reads it back to get
            // the nid.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(this);
        } else {
            // Without an item the row height is set to 1 px, so the empty row is nearly invisible.
            final RecyclerView.LayoutParams params =
              (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.height = 1;
            holder.itemView.setLayoutParams(params);
        }
    }

    private void bindArticleItem(CardHolder holder, int position) {
        // Article rows start after the featured rows and the ad row, hence the offset of
        // featuredArticles.size() + 1. For example, with 3 featured items, position 4 reads
        // articles.get(0).
        Article item = articles.get(position - (featuredArticles.size() + 1));
        if (item != null) {
            if (!AppUtils.isTablet(activity)) {
                bindWideImageLayout(holder);
            } else {
                bindTallImageLayout(holder);
            }

            // Cancelling the holder's pending Picasso request first keeps an earlier load for a
            // recycled view from landing on this article.
            picasso.cancelRequest(holder.getIconImage());
            holder.getIconImage().setImageResource(R.drawable.img_item_placeholder);

            if (!item.getImages().isEmpty()) {
                picasso.load(item.getImages().get(0).getImagePrincipal())
                  .placeholder(R.drawable.img_item_placeholder)
                  .fit().centerCrop()
                  .into(holder.getIconImage());
            }

            holder.getTitleText().setText(item.getTitle());
            holder.getLabelText().setText(item.getViewsCount());
            holder.getBodyText().setText(item.getCommentsCount());
            holder.getFooterText().setText(AppUtils.formatDayMonthTime(item.getPublicationDate()));
            holder.getTimeText().setText(item.getCategory());
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(this);
        } else {
            final RecyclerView.LayoutParams params =
              (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.height = 1;
            holder.itemView.setLayoutParams(params);
        }
    }

    /**
     * Phone sizing for a featured row. The first featured row (position 0 after the special
     * edition shift) gets a 22 dp divider and a taller row when MainActivity shows no breaking
     * news. Every other case uses the same sizes as bindWideImageLayout.
     */
    private void layoutFirstFeatured(int position, ArticleViewHolder holder) {
        if (specialEditionNews != null) {
            position = position - 1;
        }
        final int imageWidth = getScreenWidth();
        final int imageHeight = (int) (imageWidth * 0.432);
        if (position == 0) {
            if (!this.activity.isBreakingNewsShowing()) {
                // The divider and heights are applied in a Runnable posted to the activity's
                // content layout, so they run later on the UI thread, while the divider is made
                // visible right away. This row adds 120 dp to the badge, not 100.
                this.activity.getContentLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = holder.getDividerView().getLayoutParams();
                        params.height = (int) (22 * activity.getResources().getDisplayMetrics().density);

                        holder.getDividerView().setLayoutParams(params);

                        ViewGroup.LayoutParams params2 = holder.getBadgeLayout().getLayoutParams();
                        // In this branch the badge height is the raw pixel value and its width is
                        // left unchanged.
                        params2.height = imageHeight;
                        holder.getBadgeLayout().setLayoutParams(params2);


                        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                        layoutParams.height = (int) ((AppUtils.pxToDp(imageHeight, activity) + 120) * activity.getResources()
                          .getDisplayMetrics().density);
                        holder.itemView.setLayoutParams(layoutParams);
                    }


                });
                holder.getDividerView().setVisibility(View.VISIBLE);
            } else {
                ViewGroup.LayoutParams params = holder.getBadgeLayout().getLayoutParams();
                params.height = (int) (AppUtils.pxToDp(imageHeight, activity) * activity.getResources()
                  .getDisplayMetrics().density);
                params.width = imageWidth;
                holder.getBadgeLayout().setLayoutParams(params);
                holder.getDividerView().setVisibility(View.GONE);

                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.height = (int) ((AppUtils.pxToDp(imageHeight, activity) + 100) * activity.getResources()
                  .getDisplayMetrics().density);
                holder.itemView.setLayoutParams(layoutParams);
            }
        } else {
            ViewGroup.LayoutParams params = holder.getBadgeLayout().getLayoutParams();
            params.height = (int) (AppUtils.pxToDp(imageHeight, activity) * activity.getResources()
              .getDisplayMetrics().density);
            params.width = imageWidth;
            holder.getBadgeLayout().setLayoutParams(params);
            holder.getDividerView().setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = (int) ((AppUtils.pxToDp(imageHeight, activity) + 100) * activity.getResources()
              .getDisplayMetrics().density);
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Tablet sizing for a featured row, in raw pixels. The row adds 240 px to the badge, or 290 px
     * for the first featured row when no breaking news shows; that row also gets a visible 22 dp
     * divider. A 1536 px screen gives a 663 px badge and a 953 px first row.
     */
    private void layoutFeatured(int position, ArticleViewHolder holder) {
        if (specialEditionNews != null) {
            position = position - 1;
        }
        final int imageWidth = getScreenWidth();

        ViewGroup.LayoutParams params = holder.getBadgeLayout().getLayoutParams();
        params.height = (int) (imageWidth * 0.432);
        final int imageHeight = params.height;
        params.width = imageWidth;
        holder.getBadgeLayout().setLayoutParams(params);

        int height = 0;

        if (position == 0) {
            if (!activity.isBreakingNewsShowing()) {
                holder.getDividerView().setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params2 = holder.getDividerView().getLayoutParams();
                params2.height = (int) (22 * activity.getResources().getDisplayMetrics().density);
                height = (int) (imageHeight + 240 + 50);
                holder.getDividerView().setLayoutParams(params2);
            } else {
                holder.getDividerView().setVisibility(View.GONE);
                height = imageHeight + 240;
            }
        } else {
            holder.getDividerView().setVisibility(View.GONE);
            height = imageHeight + 240;
        }

        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.height = height;
        holder.itemView.setLayoutParams(layoutParams);
    }

    /**
     * && binds tighter than ||, so a running load alone expands the footer. Otherwise it expands
     * only when the end is not reached, the last row is visible, the network is up and loading is
     * enabled.
     */
    private void bindFooter(LoadMoreViewHolder footer) {
        AppLogger.logVerbose(TAG, "bindFooterView");
        if (loadingMore || !endReached && (lastItemVisible && AppUtils.isNetworkAvailable(
          activity) && loadMoreEnabled)) {
            footer.expand();
        } else {
            footer.collapse();
        }
    }

    /**
     * Used for every null slot (type 6). When no header view has been set, the row binds with
     * nothing attached.
     */
    private void bindAdView(HeaderViewHolder holder) {
        if (headerView != null) {
            holder.attachView(headerView);
        }
    }

    /**
     * Row 0 is the title, so image rows read images.get(position - 1). The last flag is true when
     * position == images.size(), which is the final image row.
     */
    private void bindSpecialEditionImage(PhotoHolder holder, int position) {
        if (specialEditionNews != null) {
            holder.bind(specialEditionNews.getImages().get(position - 1).getImagePrincipal(),
              createRetryListener(),
              position == specialEditionNews.getImages().size());
        }
    }

    private void bindSpecialEditionTitle(LabelHolder holder) {
        if (specialEditionNews != null) {
            holder.bind(specialEditionNews.getTitle(), createRetryListener());
        }
    }

    /**
     * Both footer toggles act only when the state differs, and they do nothing before the first
     * footer holder exists.
     */
    private void hideFooter() {
        if (footerHolder != null && footerHolder.isExpanded()) {
            footerHolder.collapse();
        }
    }

    private void showFooter() {
        if (footerHolder != null && !footerHolder.isExpanded()) {
            footerHolder.expand();
        }
    }

    /**
     * A linear scan that compares nids with Objects.equals, so two null nids count as equal. Null
     * slots are skipped. appendArticles runs this scan once for every incoming item.
     */
    private <T extends BaseArticle>
    boolean isNewArticle(List<T> articles, Article newArticle) {
        for (T tempArticle : articles) {
            if (tempArticle != null && Objects.equals(newArticle.getNid(), tempArticle.getNid())) {
                return false;
            }
        }
        return true;
    }

    private void onSpecialEditionClick(View view) {
        openSpecialEdition();
    }

    /**
     * Does nothing when no special edition is loaded. Otherwise it passes the path string to
     * AppUtils.ignoreError and asks MainActivity to open the edition by its id as SPECIAL_EDITION.
     */
    private void openSpecialEdition() {
        if (specialEditionNews != null) {
            AppUtils.ignoreError(activity, "/EditionSpéciale");
            activity.openArticleById(specialEditionNews.getId(), BaseArticle.Type.SPECIAL_EDITION,
              false);
        }
    }

    /**
     * A full refresh, so every null slot rebinds and attaches the new view.
     */
    public void setHeaderView(View view) {
        headerView = view;
        notifyDataSetChanged();
    }

    /**
     * Records that the last row is visible even when paging is finished or disabled. While paging
     * can continue, it shows the footer and, only when shouldLoad is true, marks a load running
     * and asks the LoadMoreListener for more. Without a network it hides the footer and reports
     * onNetworkError instead.
     */
    @Override
    public void onLoadMore(boolean shouldLoad) {
        AppLogger.logVerbose(TAG, "lastItemIsVisible");
        lastItemVisible = true;

        if (!endReached && loadMoreEnabled) {
            if (AppUtils.isNetworkAvailable(activity)) {
                showFooter();
                if (shouldLoad) {
                    AppLogger.logVerbose(TAG, "onLoadMore");
                    loadingMore = true;
                    loadMoreListener.onLoadMore();
                }
            } else {
                hideFooter();
                if (shouldLoad) {
                    AppLogger.logVerbose(TAG, "onNetworkError");
                    loadMoreListener.onNetworkError();
                }
            }
        }
    }

    /**
     * Results apply only while a load is running and are otherwise dropped. finished becomes
     * endReached, which stops later requests. The whole list is refreshed, because the appended
     * page may have inserted null slots.
     */
    public void onArticlesLoaded(List<Article> newItems, boolean finished) {
        if (loadingMore) {
            endReached = finished;
            loadingMore = false;
            lastItemVisible = false;
            appendArticles(newItems);
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isLoading() {
        return loadingMore;
    }

    /**
     * In special edition mode there is one title row plus one per image. Otherwise there are the
     * featured rows, one ad row, the article entries with their null slots, and the footer, so 3
     * featured and 7 article entries give 12 rows.
     */
    @Override
    public int getItemCount() {
        if (specialEditionNews != null) {
            return specialEditionNews.getImages().size() + 1;
        } else {
            return featuredArticles.size() + articles.size() + 2;
        }
    }

    // View types: 0 article card, 1 featured article, 2 load-more footer, 3 ad footer,
    // 4 special edition title, 5 special edition image, 6 header view slot
    @Override
    public int getItemViewType(int position) {
        if (specialEditionNews != null) {
            if (position == 0) {
                return 4;
            } else {
                return 5;
            }
        }

        // The footer is tested first, so it wins on short lists: with no featured items and no
        // articles, row 1 is the footer and row 0 is the ad row. In the 3 + 7 example, row 8 reads
        // articles.get(4), the null slot from setArticles, and becomes type 6.
        if (position == (getItemCount() - 1)) {
            return 2;
        } else if (position < featuredArticles.size()) {
            return featuredArticles.get(position) != null ? 1
                                                          : 6;
        } else if (position == featuredArticles.size()) {
            return 3;
        } else {
            return articles.get(position - (featuredArticles.size() + 1)) != null ? 0
                                                                                  : 6;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // PlaceholderHolder matches no branch and is left unbound.
        if (holder instanceof ArticleViewHolder) {
            // ArticleViewHolder is tested before CardHolder, so it takes precedence if a holder
            // matches both checks.
            bindFeaturedItem((ArticleViewHolder) holder, position);
        } else if (holder instanceof CardHolder) {
            bindArticleItem((CardHolder) holder, position);
        } else if (holder instanceof LoadMoreViewHolder) {
            bindFooter((LoadMoreViewHolder) holder);
        } else if (holder instanceof LabelHolder) {
            bindSpecialEditionTitle((LabelHolder) holder);
        } else if (holder instanceof PhotoHolder) {
            bindSpecialEditionImage((PhotoHolder) holder, position);
        } else if (holder instanceof HeaderViewHolder) {
            bindAdView((HeaderViewHolder) holder);
        }
    }

    @Override
    public void onClick(View view) {
        // Card rows carry an Article tag and featured rows an ArticleDetail. The cast to Article
        // is tried first, and a ClassCastException falls back to ArticleDetail; either way the nid
        // goes to the listener.
        if (articleClickListener != null) {
            Article item = null;
            try {
                item = (Article) view.getTag();
                articleClickListener.onArticleClick(item.getNid());
            } catch (ClassCastException e) {
                ArticleDetail article = (ArticleDetail) view.getTag();
                articleClickListener.onArticleClick(article.getNid());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder item = null;
        View view = null;
        // Type 0 and the default type 1 inflate the wide layout on phones and the tall one on
        // tablets, which matches the phone and tablet sizing methods used at bind time.
        switch (viewType) {
            case 0:
                if (!AppUtils.isTablet(activity)) {
                    view = LayoutInflater.from(parent.getContext())
                      .inflate(R.layout.card_article_cell_wide, parent, false);
                } else {
                    view = LayoutInflater.from(parent.getContext())
                      .inflate(R.layout.card_article_cell_tall, parent, false);
                }
                item = new CardHolder(view);
                break;
            case 3:
                // A detached ad footer holder is reused; a new one is made while it is attached.
                // footerHolder keeps the latest load-more holder so showFooter and hideFooter can
                // reach it.
                if (adHolder == null || adHolder.itemView.getParent() != null) {
                    view = LayoutInflater.from(parent.getContext())
                      .inflate(R.layout.footer_ad, parent, false);
                    adHolder = new PlaceholderHolder(view);
                }
                item = adHolder;
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext())
                  .inflate(R.layout.card_article_progress, parent, false);
                footerHolder = new LoadMoreViewHolder(view);
                item = footerHolder;
                break;
            // Null slots get a header_ad row, and bindAdView puts headerView into it.
            case 6:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.header_ad, parent, false);
                item = new HeaderViewHolder(view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext())
                  .inflate(R.layout.label_title, parent, false);
                item = new LabelHolder(view);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext())
                  .inflate(R.layout.card_photo, parent, false);
                item = new PhotoHolder(view);
                break;

            default:
                // featured article (type 1)
                if (AppUtils.isTablet(activity)) {
                    view = LayoutInflater.from(parent.getContext())
                      .inflate(R.layout.card_article_cell_tall, parent, false);
                } else {
                    view = LayoutInflater.from(parent.getContext())
                      .inflate(R.layout.card_article_cell_wide, parent, false);
                }
                item = new ArticleViewHolder(view);
                break;
        }

        return item;
    }

    /**
     * Re-reads the special edition and the featured articles, reopens paging and rebuilds the list
     * with its null slot.
     */
    public void refreshArticles(List<Article> articles, boolean enableLoadMore) {
        // Reading the special edition again can switch the adapter into or out of special edition
        // mode on the refresh below.
        specialEditionNews = MorandiniApplication.getInstance().getDataBaseManager().getSpecialEditionNews();
        featuredArticles = MorandiniApplication.getInstance().getDataBaseManager().getArticlesTitle();
        this.loadMoreEnabled = enableLoadMore;
        endReached = false;

        setArticles(articles);
        notifyDataSetChanged();
    }

    /**
     * Ends a running load that brought no data. Only the last row, the footer, is rebound, and
     * with both flags now false bindFooter collapses it. For example, with 12 rows, row 11 is
     * notified.
     */
    public void finishLoadingMore() {
        if (loadingMore) {
            loadingMore = false;
            lastItemVisible = false;

            int itemCount = getItemCount();
            notifyItemChanged(itemCount - 1);
        }
    }

    /**
     * Returns the adapter's own list, null slots included. Changing it through this reference
     * triggers no notify here.
     */
    public List<Article> getArticles() {
        return articles;
    }

    /**
     * Index of the last null slot, or -1 when there is none. appendArticles measures slot spacing
     * from it.
     */
    private int findPlaceholderIndex() {
        return articles.lastIndexOf(null);
    }

    /**
     * Shared by the special edition title and image rows, so a tap on either opens the edition.
     */
    @NonNull
    private View.OnClickListener createRetryListener() {
        return view -> onSpecialEditionClick(view);
    }
}
