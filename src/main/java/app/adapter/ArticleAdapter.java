/*
 * Drives the main article feed. Rows come from the database manager's article list, one extra
 * trailing row is the load-more indicator, and null entries become placeholder rows that show the
 * attached header view. Paging runs in a cycle: onLoadMore marks a pending request and, when the
 * user asked, sets loading and calls the LoadMoreListener. The caller then delivers results
 * through addPage or addArticle, or ends the request with finishLoading; each of these clears the
 * loading flags and refreshes the rows. resetWithPage replaces the whole list and lays out
 * placeholders afresh, while appendPage continues their spacing, and article rows are sized by
 * hand from the screen width measured once in the constructor.
 */
package app.adapter;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.global.AppLogger;
import com.pelrolor.global.AppUtils;
import com.pelrolor.model.Article;
import com.pelrolor.model.BaseArticle;
import com.pelrolor.ui.activity.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.ui.holder.ArticleViewHolder;
import app.ui.holder.HeaderViewHolder;
import app.ui.holder.LoadMoreViewHolder;
import listener.ArticleClickListener;
import listener.ArticleScrollListener;
import listener.LoadMoreListener;
import listener.PaginatedAdapter;

/**
 * Feed adapter over the shared article list, where a null entry is a placeholder slot. View types:
 * 1 is an article, 2 is the load-more row after them, 3 is a null placeholder.
 */
public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PaginatedAdapter, View.OnClickListener {

    private static final String TAG = ArticleAdapter.class.getSimpleName();

    /**
     * Used for resources, tablet and network checks, and to ask whether breaking news is showing,
     * which changes the first row's height.
     */
    private MainActivity activity;

    private Picasso picasso;

    /**
     * Every adapter position maps into this list except position articles.size(), which is the
     * load-more row, so getItemCount is one more than its size.
     */
    private List<Article> articles;

    private LoadMoreListener loadMoreListener;

    private ArticleClickListener clickListener;

    /**
     * The load-more holder created most recently; showLoadMore and hideLoadMore toggle it directly
     * without a rebind.
     */
    private LoadMoreViewHolder loadMoreHolder;

    /**
     * Attached into every placeholder row by bindHeaderView; while it is null those rows stay
     * empty.
     */
    private View headerView;

    /**
     * True from a user-driven onLoadMore until addPage, addArticle or finishLoading; addPage
     * ignores pages that arrive while it is false.
     */
    private boolean loading;

    /**
     * Set by every onLoadMore call, so bindLoadMore can keep the row expanded after a call with
     * fromUser false, before any loading starts.
     */
    private boolean pendingLoadMore;
    /**
     * Taken from the last delivered page and reset by resetWithPage; while true, onLoadMore starts
     * nothing.
     */
    private boolean noMoreItems;
    /**
     * Comes from the constructor and is replaced by resetWithPage; while false, onLoadMore starts
     * nothing and the row stays collapsed unless loading.
     */
    private boolean hasLoadMore;

    private int screenWidth;

    /**
     * Registers an ArticleScrollListener on the recycler with this adapter as its
     * PaginatedAdapter, and reads the display width in pixels once; both layout methods scale row
     * sizes from that width.
     */
    public ArticleAdapter(MainActivity activity, LoadMoreListener loadListener, RecyclerView recycler, LinearLayoutManager manager, boolean hasLoadmore, ArticleClickListener listener) {
        this.activity = activity;
        this.hasLoadMore = hasLoadmore;
        articles = MorandiniApplication.getInstance().getDataBaseManager().getArticles();
        picasso = MorandiniApplication.getInstance().getPicasso();
        loadMoreListener = loadListener;
        clickListener = listener;
        recycler.addOnScrollListener(new ArticleScrollListener(manager,this, recycler));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * Sizes the row first, then fills it: when isTablet is false the row goes through
     * bindLargeLayout, otherwise through bindCompactLayout.
     */
    private void bindArticle(ArticleViewHolder holder, int position) {
        if(!AppUtils.isTablet(activity)){
             bindLargeLayout(position, holder);

        }else{
            bindCompactLayout(position, holder);
        }
        Article article = articles.get(position);

        // Cancelling the pending load first stops an image requested for the article this recycled
        // holder showed before from landing on the new one; the default drawable then stays when
        // the article has no images.
        picasso.cancelRequest(holder.getIconImage());
        holder.getIconImage().setImageResource(R.drawable.default_image);

        if (!article.getImages().isEmpty()) {
            // Only the first image is used, scaled to fill the view and cropped.
            picasso.load(article.getImages().get(0).getImagePrincipal())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.default_image)
                    .into(holder.getIconImage());
        }

        holder.getTitleText().setText(article.getTitle());
        holder.getLabelText().setText(article.getViewsCount());
        holder.getBodyText().setText(article.getCommentsCount());
        holder.getFooterText().setText(AppUtils.formatDate(article.getPublicationDate()));
        holder.getTimeText().setText(article.getCategory());
        holder.getThumbImage().setVisibility(View.GONE);
        // The tag carries the article to onClick, which reads its nid.
        holder.itemView.setTag(article);
        holder.itemView.setOnClickListener(this);
    }

    /**
     * Uses an image 43.2% of the screen wide: a 1080 px screen gives (int) 466.56 = 466 px. The
     * image height is converted to dp and multiplied back by the density, and the row height is
     * that plus 100 dp, plus the divider height on the first row.
     */
    private void bindLargeLayout(int position, ArticleViewHolder holder) {
        int itemContainerSize;
        int imageSize = (int)(getScreenWidth() * 0.432);

        // Only the first row shows the divider, 70 dp tall normally or 50 dp while breaking news
        // is showing, and the row grows by the same amount.
        if(position == 0){
            holder.getDividerView().setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams featuredParams = (ViewGroup.LayoutParams) holder.getDividerView().getLayoutParams();
            if(!activity.isBreakingNewsShowing()){
                 featuredParams.height = (int) (activity.getResources().getDisplayMetrics().density * 70);
                 itemContainerSize = (int) (activity.getResources().getDisplayMetrics().density * (AppUtils.pxToDp(imageSize , activity) + 100+70));
            }else{
                  featuredParams.height = (int) (activity.getResources().getDisplayMetrics().density * 50);
                  itemContainerSize = (int) (activity.getResources().getDisplayMetrics().density * (AppUtils.pxToDp(imageSize , activity) + 100+50));
            }
            holder.getDividerView().setLayoutParams(featuredParams);
        }else{
              // A recycled holder may have shown position 0, so the divider has to be hidden
              // explicitly here.
              holder.getDividerView().setVisibility(View.GONE);
              itemContainerSize = (int) (activity.getResources().getDisplayMetrics().density * ((AppUtils.pxToDp(imageSize , activity) + 100)));
        }

        // The image container spans the full screen width at the 43.2% height.
        ViewGroup.LayoutParams params = holder.getBadgeLayout().getLayoutParams();
        params.height = (int) (activity.getResources().getDisplayMetrics().density * AppUtils.pxToDp(imageSize , activity));
        params.width = getScreenWidth();
        holder.getBadgeLayout().setLayoutParams(params);

        // Setting the height on itemView replaces whatever height the inflated layout gave the
        // row.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.height = itemContainerSize;
        holder.itemView.setLayoutParams(layoutParams);
    }

    /**
     * Same image size as bindLargeLayout, but row heights add fixed pixel amounts instead of dp.
     * With a 1536 px screen the image is (int) 663.55 = 663 px; the first row is 1063 px without
     * breaking news or 1003 px with it, and other rows are 913 px.
     */
    private void bindCompactLayout(int position, ArticleViewHolder holder) {
        ViewGroup.LayoutParams imageParams = holder.getBadgeLayout().getLayoutParams();

        int itemContainerSize;
        int imageSize = (int)(getScreenWidth() * 0.432);

        if(!activity.isBreakingNewsShowing()) {
              if(position == 0){
                  holder.getDividerView().setVisibility(View.VISIBLE);
                  ViewGroup.LayoutParams featuredParams = (ViewGroup.LayoutParams) holder.getDividerView().getLayoutParams();
                  featuredParams.height = (int) (activity.getResources().getDisplayMetrics().density * 70);
                  holder.getDividerView().setLayoutParams(featuredParams);
                  itemContainerSize = imageSize+400;
              }else{
                   holder.getDividerView().setVisibility(View.GONE);
                   itemContainerSize = imageSize+250;
              }

        }else{
                 if(position == 0){
                     // The divider's height is not set on this path, so it keeps whatever its
                     // layout params already carry, which on a recycled holder may be the 70 dp
                     // set above.
                     holder.getDividerView().setVisibility(View.VISIBLE);
                     itemContainerSize = imageSize+250+90;
                 }else{
                     holder.getDividerView().setVisibility(View.GONE);
                     itemContainerSize = imageSize+250;
                 }
        }

        // Unlike bindLargeLayout, the image height is applied in pixels directly.
        imageParams.height = imageSize;
        imageParams.width = getScreenWidth();
        holder.getBadgeLayout().setLayoutParams(imageParams);

        ViewGroup.LayoutParams layoutParams2 = holder.itemView.getLayoutParams();
        layoutParams2.height = itemContainerSize;
        holder.itemView.setLayoutParams(layoutParams2);
    }

    /**
     * The row expands while a request is in flight, or when a request is pending and another could
     * start: items remain, load-more is enabled and the network is up. Every other state collapses
     * it, which is how finishLoading hides it.
     */
    private void bindLoadMore(LoadMoreViewHolder holder) {
        if (loading || (!noMoreItems && pendingLoadMore && AppUtils.isNetworkAvailable(activity) && hasLoadMore)) {
            holder.expand();
        } else {
            holder.collapse();
        }
    }

    private void bindHeaderView(HeaderViewHolder viewHolder) {
        if (headerView != null) {
            viewHolder.attachView(headerView);
        }
    }

    /**
     * Both this method and showLoadMore check the holder's current state, so repeated calls leave
     * it alone, and neither does anything before a load-more holder exists.
     */
    private void hideLoadMore() {
        if(loadMoreHolder != null && loadMoreHolder.isExpanded()) {
            loadMoreHolder.collapse();
        }
    }

    private void showLoadMore() {
        if (loadMoreHolder != null && !loadMoreHolder.isExpanded()) {
            loadMoreHolder.expand();
        }
    }

    // null entries are placeholder slots, inserted 11 positions after the previous one
    private void appendPage(List<Article> page) {
        // j always equals the index of the current last entry, so each new entry lands at j + 1. A
        // null is added when j reaches the last placeholder index plus 10: with the last null at
        // 15, the step at j = 25 puts a null at 26 and the next would follow at 37. With no null
        // yet, -1 + 10 puts the first one at index 10. A null step does not consume a page item,
        // so every item is still added and a non-empty page never leaves the list ending in a
        // null.
        int initialSize = articles.size() - 1;

        for (int i = 0, j = initialSize; i < page.size(); j++) {
            if (findPlaceholderIndex() + 10 == j) {
                articles.add(null);
            } else {
                articles.add(page.get(i));
                i++;
            }
        }
    }

    // first placeholder at position 4, then one every 11 positions
    private void setInitialPage(List<Article> page) {
        // Expects a cleared list, so j is the index each new entry takes. The null at index 4
        // comes first; the -1 check keeps the second test from firing before it exists, and after
        // it nulls follow at 15, 26 and so on. The loop stops once every item is added, so a page
        // of 4 items gets no placeholder and the last entry is an article.
        for (int i = 0, j = 0; i < page.size(); j++) {
            if(j == 4) {
                articles.add(null);
            }else{
            if (findPlaceholderIndex() + 11 == j && findPlaceholderIndex() != -1) {
                articles.add(null);
            } else {
                articles.add(page.get(i));
                i++;
            }

          }
        }
    }

    /**
     * Accepted only while loading, that is after a user-driven onLoadMore; a page arriving at any
     * other time is dropped. The whole list is redrawn because appendPage may insert placeholders
     * among the new items.
     */
    public void addPage(List<Article> page, boolean noMoreItems) {
        if(loading) {
            this.noMoreItems = noMoreItems;
            loading = false;
            pendingLoadMore = false;

            appendPage(page);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends one article without placeholder spacing and, unlike addPage, does not require
     * loading to be set.
     */
    public void addArticle(Article article, boolean noMoreItems) {
          articles.add(article);
          this.noMoreItems = noMoreItems;
          loading = false;
          pendingLoadMore = false;

          notifyDataSetChanged();
    }

    /**
     * Clears the list held since construction, the one getArticles returns, and rebuilds
     * placeholders from index 4; loading and pendingLoadMore keep their values.
     */
    public void resetWithPage(List<Article> page, boolean hasMoreItems) {
        Log.e("initialize","initialize");
        hasLoadMore = hasMoreItems;
        noMoreItems = false;

        articles.clear();
        setInitialPage(page);
        notifyDataSetChanged();
    }

    @Override
    public void onLoadMore(boolean fromUser) {
        // Recorded before any check, so bindLoadMore can expand the row later even when this call
        // starts nothing.
        pendingLoadMore = true;

        if (!noMoreItems && hasLoadMore) {

            if (AppUtils.isNetworkAvailable(activity)) {
                // The row is shown on every online call, but only a user-driven call sets loading
                // and asks the listener for data; with fromUser false the call just reveals the
                // row.
                showLoadMore();

                if (fromUser) {
                    AppLogger.log(TAG, "onLoadMore");
                     loading = true;
                     loadMoreListener.onLoadMore();
                }
            } else {
                // Offline, the row is hidden, and only a user-driven call reports the error.
                hideLoadMore();
                if(fromUser){
                    AppLogger.log(TAG, "onNetworkError");
                    loadMoreListener.onNetworkError();
                }
            }
        }
    }

    /**
     * Ends a request without adding data. Rebinding the last position, the load-more row, lets
     * bindLoadMore collapse it now that loading and pendingLoadMore are cleared.
     */
    public void finishLoading() {
        AppLogger.log(TAG, "onLoadComplete");

        if (loading) {
            loading = false;
            pendingLoadMore = false;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    private int getScreenWidth(){
        return screenWidth;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public int getItemViewType(int position) {
        // The position after the last entry is the load-more row.
        if (position == getItemCount() - 1) {
            return 2;
        }
        // Any other position indexes articles directly, and a null there is a placeholder.
        if (articles.get(position) != null) {
            return 1;
        }

        return 3;
    }

    /**
     * lastIndexOf scans from the end and returns -1 while the list has no placeholder.
     */
    private int findPlaceholderIndex() {
        return articles.lastIndexOf(null);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public int getItemCount() {
        return articles.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class: type-3 rows are HeaderViewHolders and the load-more row
        // is a LoadMoreViewHolder.
        if (holder instanceof ArticleViewHolder) {
            bindArticle((ArticleViewHolder) holder, position);
        } else if(holder instanceof HeaderViewHolder){
            bindHeaderView((HeaderViewHolder) holder);
        } else if(holder instanceof LoadMoreViewHolder){
            bindLoadMore((LoadMoreViewHolder) holder);
        }
    }

    @Override
    public void onClick(View v) {
        if(clickListener != null) {
            // Only article rows register this listener, and bindArticle tags each of them with its
            // Article.
            BaseArticle article = (Article) v.getTag();

            clickListener.onArticleClick(article.getNid());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == 2) {
            // A detached load-more holder is reused, and the newest one is kept, so showLoadMore
            // and hideLoadMore always act on the view being displayed.
            if(loadMoreHolder == null || loadMoreHolder.itemView.getParent() != null) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View view = layoutInflater.inflate(R.layout.load_more, parent, false);
                viewHolder = loadMoreHolder = new LoadMoreViewHolder(view);
            }else{
                 viewHolder = loadMoreHolder;
            }
        }else if (viewType == 3) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Placeholder rows use the tv_time_margin layout; the header view is attached when the
            // row is bound.
            View view = layoutInflater.inflate(R.layout.tv_time_margin, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else {
            View view;
            // Tablets get the article_item_large layout, and bindArticle still sets the row's size
            // itself.
            if (AppUtils.isTablet(activity)) {
                 view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_item_large, parent, false);
            }else{
                 view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_item, parent, false);
            }
            viewHolder = new ArticleViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Returns the adapter's own list, so changes the caller makes to it appear in the feed after a
     * notify.
     */
    public List<Article> getArticles(){
         return articles;
    }
}
