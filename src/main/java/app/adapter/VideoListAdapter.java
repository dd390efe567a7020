/*
 * Shows a paged list of videos in a RecyclerView. Null entries in the list are drawn as a shared
 * header view, and one load-more footer follows the last entry. The video list comes from the
 * database manager and is changed in place by replaceVideos, addPage and addVideo, each followed
 * by a data-set refresh. A scroll listener calls onLoadMore, which shows the footer spinner and
 * asks the paging listener for data when more pages remain and the network is up. The listener
 * answers through addPage, addVideo or onLoadComplete, which clear the loading flag. Item heights
 * are set at bind time from the screen width, with one sizing for phones and another for tablets.
 */
package app.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.holder.ArticleViewHolder;
import app.ui.holder.HeaderViewHolder;
import app.ui.holder.LoadMoreViewHolder;
import listener.ArticleClickListener;
import listener.ArticleScrollListener;
import listener.LoadMoreListener;
import listener.PaginatedAdapter;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.global.AppLogger;
import com.pelrolor.global.AppUtils;
import com.pelrolor.model.Video;
import com.pelrolor.ui.activity.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter to handle list of video objects
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        PaginatedAdapter, View.OnClickListener {

    /**
     * Log tag for the load-more, network-error and load-complete messages.
     */
    private static final String TAG = VideoListAdapter.class.getSimpleName();

    /**
     * Null entries render as headers and every other entry as a video; the load-more footer comes
     * after them.
     */
    private static final int ITEM_DATA = 1;
    private static final int ITEM_SPINNER = 2;
    private static final int ITEM_HEADER = 3;

    private MainActivity activity;
    private List<Video> videos;
    /**
     * True from onLoadMore with restore set until addPage, addVideo or onLoadComplete. addPage is
     * ignored while it is false, and while it is true bindFooter always expands the footer.
     */
    private boolean loadingMore;
    private boolean isLastPage;
    /**
     * Set by each onLoadMore call and cleared when a page arrives. When no load is running,
     * bindFooter needs it, together with more pages, network and load-more enabled, to expand the
     * footer.
     */
    private boolean loadFinished;
    private boolean loadMoreEnabled;
    /**
     * The newest footer holder, kept so the spinner can be shown or hidden outside of binding. It
     * is null until the first footer is created.
     */
    private LoadMoreViewHolder footerHolder;
    private LoadMoreListener pagingListener;
    private View headerView;
    private Picasso picasso;
    private ArticleClickListener clickListener;
    /**
     * Display width in pixels, read once in the constructor and used as the width of every item
     * image.
     */
    private int screenWidth;

    public VideoListAdapter(MainActivity activity, LoadMoreListener pageListener,
                            RecyclerView recyclerView, LinearLayoutManager layoutManager, boolean loadMoreEnabled, ArticleClickListener clickListener) {

        this.loadMoreEnabled = loadMoreEnabled;
        this.activity = activity;
        // The adapter adds to and clears this list in place, and getVideos hands out this same
        // list.
        videos = MorandiniApplication.getInstance().getDataBaseManager().getVideos();
        picasso = MorandiniApplication.getInstance().getPicasso();
        this.pagingListener = pageListener;
        this.clickListener = clickListener;
        // The scroll listener drives paging by calling onLoadMore on this adapter.
        recyclerView.addOnScrollListener(new ArticleScrollListener(layoutManager, this, recyclerView));

        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.screenWidth=displaymetrics.widthPixels;
    }

    /**
     * Set the view to display
     *
     * @param holder The container view
     * @param index  The index of the item on the list
     */
    private void bindVideo(ArticleViewHolder holder, int index) {
        // Phones get the card sizing and tablets the compact sizing, matching the layout inflated
        // in onCreateViewHolder.
        if(!AppUtils.isTablet(activity)){

            applyCardLayout(index, holder);
        }else{
            applyCompactLayout(index,holder);
        }

        Video video = videos.get(index);
        // The placeholder is loaded first so a recycled holder never keeps the previous video's
        // image when this video has no images.
        picasso.load(R.drawable.article_placeholder).fit().centerCrop().into(holder.getIconImage());
        if (!video.getImages().isEmpty()) {
            picasso.load(video.getImages().get(0).getImagePrincipal()).
                    fit().centerCrop().placeholder(R.drawable.article_placeholder).into(holder.getIconImage());
        }
        holder.getTitleText().setText(video.getTitle());
        holder.getLabelText().setText(video.getViewsCount());
        holder.getBodyText().setText(video.getCommentsCount());
        holder.getFooterText().setText(AppUtils.formatDayMonthTime(video.getPublicationDate()));
        holder.getTimeText().setText(video.getCategory());

        holder.getThumbImage().setVisibility(View.VISIBLE);

        // The tag carries the video to onClick, which reads its id from it.
        holder.itemView.setTag(video);
        holder.itemView.setOnClickListener(this);
    }

    /**
     * Sizes a phone card. The image box is the screen width by 0.432 of it, and the item is the
     * image height plus 100 dp, plus a 70 dp top divider on the first item, or 50 dp while
     * breaking news is showing. For a 1080 px screen at 480 dpi the image is 466 px, about 155.3
     * dp, so a later item is (155.3 + 100) × 3 = 766 px and the first one without breaking news is
     * (155.3 + 170) × 3 = 976 px.
     */
    private void applyCardLayout(int position, ArticleViewHolder holder) {
        int height;
        int width;
        width=getItemWidth();
        // Image height is a fixed ratio of the item width
        height= (int) (width*0.432);

        int layoutHeight = 0;
        if (position == 0) {
            holder.getDividerView().setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = holder.getDividerView().getLayoutParams();
            if(!activity.isBreakingNewsShowing()) {
                params.height = (int) (70 * activity.getResources().getDisplayMetrics().density);
                layoutHeight = (int)((toDensityIndependent(height,activity)+100+70) * activity.getResources().getDisplayMetrics().density);
            } else {
                params.height = (int) (50 * activity.getResources().getDisplayMetrics().density);
                layoutHeight = (int)((toDensityIndependent(height,activity)+100+50) * activity.getResources().getDisplayMetrics().density);
            }
            holder.getDividerView().setLayoutParams(params);
        } else {
            holder.getDividerView().setVisibility(View.GONE);
            layoutHeight = (int)((toDensityIndependent(height,activity)+100) * activity.getResources().getDisplayMetrics().density);
        }

        // Converting to dp and back multiplies by density over densityDpi/160, which gives about
        // the original pixel height.
        int badgeHeight = (int) (toDensityIndependent(height,activity) * activity.getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams params = holder.getBadgeLayout().getLayoutParams();
        params.height=badgeHeight;
        params.width=width;
        holder.getBadgeLayout().setLayoutParams(params);

        ViewGroup.LayoutParams p = holder.itemView.getLayoutParams();
        p.height = layoutHeight;
        holder.itemView.setLayoutParams(p);
    }

    // for Tablet
    private void applyCompactLayout(int position, ArticleViewHolder holder) {
        // Tablet sizing adds raw pixels: the item is the image height plus 250 px. The first item
        // gets a further 150 px and a 70 dp divider without breaking news, or 90 px with it, in
        // which case the divider keeps its current height. For a 1600 px wide screen the image is
        // 691 px, so items are 941 px, and the first item is 1091 or 1031 px.
        int height;
        int  width;
        width=getItemWidth();
        height= (int) (width*0.432);
        int layoutHeight = 0;
        ViewGroup.LayoutParams params = holder.getBadgeLayout().getLayoutParams();
        if(!activity.isBreakingNewsShowing()) {
            if (position == 0) {
                holder.getDividerView().setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams p = holder.getDividerView().getLayoutParams();
                p.height = (int) (70 * activity.getResources().getDisplayMetrics().density);
                holder.getDividerView().setLayoutParams(p);
                layoutHeight = height+400;
            } else {
                holder.getDividerView().setVisibility(View.GONE);
                layoutHeight = height+250;
            }

        } else {

            if (position == 0) {
                holder.getDividerView().setVisibility(View.VISIBLE);
                layoutHeight = height+90+250;
            } else {
                holder.getDividerView().setVisibility(View.GONE);
                layoutHeight = height+250;
            }
        }

        params.height = height;
        params.width = width;
        holder.getBadgeLayout().setLayoutParams(params);

        ViewGroup.LayoutParams p = holder.itemView.getLayoutParams();
        p.height = layoutHeight;
        holder.itemView.setLayoutParams(p);
    }

    /**
     * Converts pixels to dp by dividing by densityDpi/160, so 300 px at 480 dpi gives 100. The
     * division is in float, so fractions are kept.
     */
    public  static float toDensityIndependent(float pixels, Context mContext) {
        float logicalDensity = mContext.getResources().getDisplayMetrics().densityDpi;
        return pixels / (logicalDensity / 160);
    }

    private void bindFooter(LoadMoreViewHolder holder) {
        // && binds tighter than ||, so a running load always expands the footer. Otherwise all
        // four are needed: more pages, a finished scroll check, network and load-more enabled.
        if (loadingMore || !isLastPage && loadFinished && AppUtils.isNetworkAvailable(activity)
                && loadMoreEnabled) {
            holder.expand();
        } else {
            holder.collapse();
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        // With no header view set, null entries bind to an empty header holder.
        if (headerView != null) {
            holder.attachView(headerView);
        }
    }

    /**
     * Hide the footer animating the loading spinner until it disappear
     */
    private void hideFooterSpinner() {
        if (footerHolder != null && footerHolder.isExpanded()) {
            footerHolder.collapse();
        }
    }

    /**
     * Show the footer with the loading spinner
     */
    private void showFooterSpinner() {
        if (footerHolder != null && !footerHolder.isExpanded()) {
            footerHolder.expand();
        }
    }

    /**
     * Adds a page to the list inserting the empty elements in it.
     *
     * @param page A new page to append
     */
    private void appendPage(List<Video> page) {
        // Before each add, index equals videos.size() - 1, so a null is appended when the last
        // placeholder sits ten places before the current last entry, which puts the new null
        // eleven places after the old one. Example: with the last null at 4 and 15 entries, index
        // is 14 = 4 + 10, so a null goes to 15 and the page's videos follow. With no null at all,
        // -1 + 10 adds a null once the list holds ten entries.
        int index = videos.size() - 1;
        for (int i = 0; i < page.size(); i++) {
            // Insert an empty item 10 positions after the last placeholder.
            boolean addPlaceHolder = findPlaceholderIndex() + 10 == index;
            if (!addPlaceHolder) {
                videos.add(page.get(i));
            } else {
                videos.add(null);
                // Stepping i back retries the same page video after the placeholder, so no video
                // is skipped.
                i--;
            }
            index++;
        }
    }

    /**
     * Fill the initial list with the given videos and null placeholders.
     *
     * @param list The list of videos to display
     */
    private void fillWithPlaceholders(List<Video> list) {
        // Assumes videos is empty, as replaceVideos clears it first, so position always equals
        // videos.size(). A video is taken only on non-placeholder positions, and the loop runs
        // until every given video is added. Example: 20 videos give nulls at 4 and 14 and 22
        // entries in all. Fewer than five videos get no placeholder, and an empty list adds
        // nothing.
        int index = 0;
        int position = 0;
        while (index < list.size()) {
            if (position == 4) {
                // Add a fixed placeholder at the fifth position.
                videos.add(null);
            } else if (findPlaceholderIndex() + 10 == position &&
                    findPlaceholderIndex() != -1) {
                // Add a placeholder 10 positions after the previous one.
                videos.add(null);
            } else {
                videos.add(list.get(index));
                index++;
            }
            position++;
        }
    }

    public void addPage(List<Video> page, boolean lastPage) {
        // Only a page answering a load started by onLoadMore is taken; a page arriving after
        // onLoadComplete is dropped.
        if (loadingMore) {
            isLastPage = lastPage;
            loadingMore = false;
            loadFinished = false;
            appendPage(page);
            notifyDataSetChanged();
        }
    }

    public void addVideo(Video video, boolean lastPage) {
        // Unlike addPage, this appends even when no load is running, and it inserts no
        // placeholders.
        videos.add(video);
        isLastPage = lastPage;
        loadingMore = false;
        loadFinished = false;
        notifyDataSetChanged();
    }

    /**
     * Get the data position for the given adapter position.
     *
     * @param position The adapter position of the list
     * @return The same position, as the list holds no offset
     */
    private int toDataPosition(int position) {
        return position;
    }


    /**
     * Search for the last placeholder (null) element on the list.
     *
     * @return The index of the placeholder element or <code>-1</code> if no placeholder exists.
     */
    private int findPlaceholderIndex() {
        // lastIndexOf scans from the end, and the fill and append loops call this for every item
        // they add.
        return videos.lastIndexOf(null);
    }


    @Override
    public boolean isLoading() {
        return loadingMore;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so even an empty list has one item.
        return videos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position after the last entry is the load-more footer.
        if (position == getItemCount() - 1) {
            return ITEM_SPINNER;
        } else if (videos.get(position) != null) {
            return ITEM_DATA;
        } else {
            // Null entries are the placeholders inserted by fillWithPlaceholders and appendPage.
            return ITEM_HEADER;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = holder.getItemViewType();
        switch (viewType) {
            case ITEM_DATA:
                bindVideo((ArticleViewHolder) holder, toDataPosition(position));
                break;
            case ITEM_HEADER:
                bindHeader((HeaderViewHolder) holder);
                break;
            case ITEM_SPINNER:
                bindFooter((LoadMoreViewHolder) holder);
                break;
        }
    }

    @Override
    public void onLoadMore(boolean restore) {
        // Set before the checks, so a later bind can expand the footer even when this call
        // requests nothing.
        loadFinished = true;
        if (!isLastPage && loadMoreEnabled) {
            if (AppUtils.isNetworkAvailable(activity)) {
                showFooterSpinner();
                // With restore false only the spinner changes; no page is requested and no network
                // error is reported.
                if (restore) {
                    AppLogger.logVERBOSE(TAG, "onLoadMore");
                    loadingMore = true;
                    pagingListener.onLoadMore();
                }
            } else {
                hideFooterSpinner();
                if (restore) {
                    AppLogger.logVERBOSE(TAG, "onNetworkError");
                    pagingListener.onNetworkError();
                }
            }
        }
    }

    public void onLoadComplete() {
        AppLogger.logVERBOSE(TAG, "onLoadComplete");
        // Without a running load nothing changes, so extra calls do nothing.
        if (loadingMore) {
            loadingMore = false;
            loadFinished = false;
            // Only the footer is rebound, to collapse its spinner; the video entries stay as they
            // are.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            Video video = (Video) view.getTag();
            // The tag is set in bindVideo, and only video rows register this adapter as their
            // click listener.
            clickListener.onArticleClick(video.getNid());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View root;
        switch (viewType) {
            case ITEM_DATA:
                // Tablets get the compact item layout and phones the home item layout, matching
                // the sizing done in bindVideo.
                if (AppUtils.isTablet(activity)) {
                    root = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.view_article_item_compact, viewGroup, false);
                } else {
                    root = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.view_home_item, viewGroup, false);
                }
                holder = new ArticleViewHolder(root);
                break;
            case ITEM_HEADER:
                root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_header, viewGroup, false);
                holder = new HeaderViewHolder(root);
                break;
            case ITEM_SPINNER:
                // A detached footer holder is reused, and the newest one is kept, so the show and
                // hide methods can reach the one being displayed.
                if (footerHolder == null || footerHolder.itemView.getParent() != null) {
                    root = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.view_spinner_article, viewGroup, false);
                    footerHolder = new LoadMoreViewHolder(root);
                }
                holder = footerHolder;
                break;
        }
        return holder;
    }

    public void replaceVideos(List<Video> videos, boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        // A new list starts as not the last page, so paging can resume.
        isLastPage = false;
        this.videos.clear();
        fillWithPlaceholders(videos);
        notifyDataSetChanged();
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // A full refresh rebinds every placeholder row to the new header view.
        notifyDataSetChanged();
    }
    public List<Video> getVideos() {
        return videos;
    }

    private int getItemWidth(){
        return screenWidth;
    }
}
