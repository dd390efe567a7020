/*
 * A paged, pull-to-refresh article list that shows an infeed ad as its header. A refresh zips the
 * home response with the first full-articles response, stores both through the database manager,
 * and then rebuilds the adapter from the database. Load-more zips the next full-articles page with
 * the adapter's current list and appends the result. Both flows share one subscription field, so
 * starting one flow, or destroying the fragment, cancels whatever is in flight. Padding changes go
 * through post() so that the host's breaking-news and content view heights are read after layout.
 */
package com.pelrolor.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ArticleListAdapter;

import com.pelrolor.R;
import com.pelrolor.global.AppUtils;
import com.pelrolor.model.Article;
import com.pelrolor.model.ArticleDetail;
import com.pelrolor.model.BaseArticle;
import com.pelrolor.model.News;
import com.pelrolor.model.ResponseFullArticles;
import com.pelrolor.model.ResponseHome;
import com.pelrolor.model.Result;
import com.pelrolor.ui.activity.MainActivity;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGInfeedListener;
import com.soltebex.util.MAdvertiseInfeedFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import listener.ArticleClickListener;
import listener.LoadMoreListener;

import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

import mainthread.MainThreadScheduler;

import functions.ThreeArgFunction;
import functions.ValueSupplier;

import schedulers.IoScheduler;

public class NewsListFragment extends BaseFragment implements
        LoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener,
        ArticleClickListener,
        MNGInfeedListener
{

    /**
     * Saved and restored with the instance state, defaulting to true when the key is missing.
     * handleActivityResult sets it to true.
     */
    private boolean shouldIgnore;

    /**
     * Comes from the newInstance argument or from saved state. It is handed to the adapter when
     * the adapter is built and set to true after each successful refresh.
     */
    private boolean newContent;

    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefresh;

    private ArticleListAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Index of the last loaded page. It becomes 0 after a refresh and goes up by one for each
     * appended page, so load-more asks for currentPage + 1.
     */
    private int currentPage;
    /**
     * Running sum of vertical scroll deltas. The scroll listener compares it with a threshold to
     * show or hide the host's tab shortcut.
     */
    private int scrollOffset = 0;
    /**
     * Size of the last refresh's full-articles list. isLastPage compares each new page against
     * it.
     */
    private int totalCount;
    private boolean userVisible;
    private SolteBexFactory infeedAds;

    /**
     * Holds the single request in flight. Observers set it to null when they receive a result, so
     * cancelSubscription acts only on live requests.
     */
    private Subscription subscription;

    /**
     * The padding equals the breaking-news height plus the content layout height, and the spinner
     * is placed 150 to 200 px below that. For example, heights of 60 and 100 give padding 160 and
     * a spinner from 310 to 360.
     */
    private void applyTopOffset() {
        if (getMainActivity() == null || getMainActivity().getBreakingNewsView() == null || getMainActivity().getContentLayout() == null) return;
        if (getMainActivity().getBreakingNewsView() == null) {
            return;
        }
        int offset = getMainActivity().getBreakingNewsView().getHeight()
                + getMainActivity().getContentLayout().getHeight();

        swipeRefresh.setPadding(0, offset, 0, 0);
        swipeRefresh.setProgressViewOffset(false, offset + 150, offset + 200);
    }

    /**
     * Posts to the content layout so its height is read after a layout pass. setupRefresh calls
     * this from a post on the breaking-news view, so the work waits through two queued steps.
     */
    private void scheduleTopOffset() {
        if (getMainActivity() == null || getMainActivity().getContentLayout() == null) return;
        getMainActivity().getContentLayout().post(this::applyTopOffset);
    }

    /**
     * Uses the same padding scheme, based on the content layout height alone.
     */
    private void applyTopOffsetWithoutTabs() {
        if (getMainActivity() == null || getMainActivity().getContentLayout() == null) return;

        swipeRefresh.setPadding(0, getMainActivity().getContentLayout().getHeight(), 0, 0);
        swipeRefresh.setProgressViewOffset(false, getMainActivity().getContentLayout().getHeight() + 150, getMainActivity().getContentLayout().getHeight() + 200);
    }

    public static Fragment newInstance(boolean newContent)
    {
        final Bundle args = new Bundle();
        args.putBoolean("key_new_content", newContent);
        final Fragment fragment = new NewsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null result means the page came back with a code other than 200. The loading indicator is
     * stopped and currentPage stays the same, so the next load-more asks for that page again.
     */
    private void appendResult(Result result)
    {
        if (result != null)
        {
            adapter.onArticlesLoaded(result.getNewList(), isLastPage(result));
            currentPage++;
        }
        else
        {
            adapter.finishLoadingMore();
            showMessage(R.string.other_error);
        }
    }

    private void cancelSubscription()
    {
        // Unsubscribes only a live request. The field is cleared only in that case.
        if (subscription != null && !subscription.isUnsubscribed())
        {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Stops the load-more indicator. Called before a refresh so that an append cannot land on a
     * list that is being replaced.
     */
    private void resetList()
    {
        adapter.finishLoadingMore();
        cancelSubscription();
    }

    /**
     * Hides the pull-to-refresh spinner. Called before load-more so that a pending refresh is
     * dropped.
     */
    private void stopRefreshing()
    {
        swipeRefresh.setRefreshing(false);
        cancelSubscription();
    }

    private void loadFirstPage()
    {
        // Clearing the other flow first keeps the two flows from overlapping in the single
        // subscription field.
        resetList();
        // zip emits once both requests have answered. Each request subscribes on the IO scheduler
        // so the two run in parallel, and the combined Boolean reaches the observer on the main
        // thread.
        subscription = Observable.zip(
                getPresenter().getHome().subscribeOn(IoScheduler.get()),
                getPresenter().getFullArticles().subscribeOn(IoScheduler.get()),
                createHomeZipFunction())
                .subscribeOn(IoScheduler.get())
                .observeOn(MainThreadScheduler.get())
                .subscribe(createHomeObserver());
    }

    private void loadNextPage(int page)
    {
        stopRefreshing();

        // Observable.defer calls getCachedArticles when the stream is subscribed, on the IO
        // thread, so the list is read when the request starts rather than when this line runs.
        subscription = Observable.zip(
                getPresenter().getFullArticlesPage(page).subscribeOn(IoScheduler.get()),
                Observable.defer(createArticleSource()).subscribeOn(IoScheduler.get()),
                createFullArticlesZipFunction())
                .subscribeOn(IoScheduler.get())
                .observeOn(MainThreadScheduler.get())
                .subscribe(createResultObserver());
    }

    /**
     * On success, the data shown is read back from the database that handleFetchResponses just
     * wrote, not taken from the responses directly.
     */
    private void onFetchCompleted(Boolean result)
    {
        swipeRefresh.setRefreshing(false);

        if (result)
        {
            List<Article> articles = getDatabaseManager().getArticles();
            News breakingNews = getDatabaseManager().getBreakingNews();
            News specialEditionNews = getDatabaseManager().getSpecialEditionNews();

            // The host's banner is updated only while the host's current page is 0.
            if (getMainActivity().getCurrentPage() == 0)
                getMainActivity().updateBreakingNews(breakingNews, specialEditionNews);

            if (!getMainActivity().isBreakingNewsShowing())
                adjustRefreshOffsetForNews(swipeRefresh, breakingNews, specialEditionNews);

            // Paging restarts at 0 and the list scrolls to the top before refreshArticles replaces
            // its content.
            currentPage = 0;
            newContent = true;
            recyclerView.scrollToPosition(0);
            Log.e("fetchingCompleted","fetchingCompleted");
            adapter.refreshArticles(articles, newContent);
        }
        else
        {
            showMessage(R.string.other_error);
        }
        // Padding is applied again after every fetch, whether it succeeded or failed.
        if (getMainActivity() != null) {
            if (getMainActivity().getBreakingNewsView() != null && getMainActivity().isBreakingNewsShowing()) {
                // Wait for the breaking news view to be laid out before padding the list
                getMainActivity().getBreakingNewsView().post(this::postListPadding);
            } else if (getMainActivity() != null && getMainActivity().getContentLayout() != null) {
                // No breaking news: pad the list by the content layout height only
                getMainActivity().getContentLayout().post(this::updatePaddingForTabBar);
            }
        }
    }

    private void loadInfeedAd() {

        // The ad frame width is the screen width converted from pixels to dp.
        int adWidth = (int) AppUtils.pxToDpUnchecked(getResources().getDisplayMetrics().widthPixels,getActivity());
        MAdvertiseInfeedFrame frame = new MAdvertiseInfeedFrame(adWidth);
        infeedAds.loadInfeed(frame);

    }

    /**
     * Registering this fragment as the listener routes results to infeedDidLoad and infeedDidFail.
     * The placement id is built from the app's ad unit id only while an activity is attached.
     */
    private void setupInfeedAds() {
        infeedAds = new SolteBexFactory(getActivity());
        infeedAds.setInfeedListener(this);
        if (getActivity() != null) {
            infeedAds.setPlacementId(String.format("/%s/infeed", AppUtils.getAdUnitId(getActivity())));
        }
    }

    /**
     * Only an IOException shows a message. Other load-more errors end silently once the indicator
     * stops.
     */
    private void handlePageError(Throwable err)
    {
        if (err instanceof IOException)
            showMessage(R.string.network_connection_error);
    }

    /**
     * The adapter shares this layout manager and receives this fragment twice, together with the
     * newContent flag as it stands at view creation.
     */
    private void setupRecyclerView()
    {
        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new ArticleListAdapter((MainActivity) getActivity(), this, recyclerView, layoutManager, newContent, this);
        recyclerView.setAdapter(adapter);
         recyclerView.setLayoutManager(layoutManager);

    }

    private void setupScrollListener() {
        if (recyclerView != null) {
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Each dy is added, so the sum tracks the distance scrolled from the top.
                    // Below one density-based image width the shortcut is shown, but only while
                    // the page is user-visible. Beyond that width it is hidden whether the page is
                    // visible or not.
                    scrollOffset += dy;
                    if (scrollOffset < AppUtils.getImageWidthForDensity(getResources().getDisplayMetrics().density)) {
                        if (userVisible) {
                            ((MainActivity) getActivity()).getTabShortcut().setVisibility(View.VISIBLE);
                        }
                    } else {
                        ((MainActivity) getActivity()).getTabShortcut().setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Picks the padding path from whether breaking news is showing at the moment the view is
     * created.
     */
    private void setupRefresh() {
        swipeRefresh.setColorSchemeResources(R.color.accent_highlight);
        swipeRefresh.setOnRefreshListener(this);
        // Delay offset until breaking news view or content is laid out
        if (getMainActivity() != null) {
            if (getMainActivity().isBreakingNewsShowing()) {
                getMainActivity().getBreakingNewsView().post(this::scheduleTopOffset);
            } else {
                getMainActivity().getContentLayout().post(this::applyTopOffsetWithoutTabs);
            }
        }
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.list);
        swipeRefresh = view.findViewById(R.id.swiperefresh);
    }

    /**
     * Pads the list below the breaking news view and the content layout
     */
    private void updateListPadding() {
        // Does nothing unless the host and both of its views exist. The offsets are the same as in
        // applyTopOffset.
        if (getMainActivity() == null || getMainActivity().getContentLayout() == null || getMainActivity().getBreakingNewsView() == null)
            return;
        int totalOffset = getMainActivity().getBreakingNewsView().getHeight()
                + getMainActivity().getContentLayout().getHeight();
        swipeRefresh.setPadding(0, totalOffset, 0, 0);
        swipeRefresh.setProgressViewOffset(false, totalOffset + 150, totalOffset + 200);
    }

    /**
     * A second post, queued after the breaking-news view's own post, so the content layout has
     * been measured as well.
     */
    private void postListPadding() {
        if (getMainActivity().getContentLayout() == null) return;
        getMainActivity().getContentLayout().post(this::updateListPadding);
    }

    /**
     * Pads the list by the content layout height when no breaking news is shown
     */
    private void updatePaddingForTabBar() {
        if (getMainActivity() == null || getMainActivity().getContentLayout() == null) return;
        int offset = getMainActivity().getContentLayout().getHeight();
        swipeRefresh.setPadding(0, offset, 0, 0);
        swipeRefresh.setProgressViewOffset(false, offset + 150, offset + 200);
    }

    /**
     * Only HTTP 200 counts as success. Any other code returns null, which appendResult treats as
     * an error. Each ArticleDetail becomes an Article, and the result carries the new page along
     * with the list the adapter held when the request started.
     */
    private Result mapFullArticles(Response<ResponseFullArticles> response, List<Article> currentList)
    {
        if (response.code() == 200)
        {
            // The page is stored with false here, while a refresh stores its data with true.
            AppUtils.updateFullArticles(getDatabaseManager(), response, false);
            Result result = new Result<Article>();
            List<Article> articleList = new ArrayList<Article>();

            for (ArticleDetail detail : response.body().getArticlesDetails())
                articleList.add(new Article(detail));

            result.addNewList(articleList);
            result.addCurrentList(currentList);

            return result;
        }
        else
        {
            return null;
        }
    }

    /**
     * Both responses must report success. totalCount is taken from the size of the first page and
     * is later used by isLastPage. If either response fails, false is returned and nothing is
     * stored.
     */
    private Boolean handleFetchResponses(Response<ResponseHome> homeResponse, Response<ResponseFullArticles> fullArticlesResponse)
    {
        Boolean totalSuccess = true;
        if (homeResponse.isSuccessful() && fullArticlesResponse.isSuccessful())
        {
            this.totalCount = fullArticlesResponse.body().getArticlesDetails().size();
            AppUtils.updateFullArticles(getDatabaseManager(), fullArticlesResponse, true);
            AppUtils.updateBreakingNews(getDatabaseManager(), homeResponse);
            return true;
        } else {
            totalSuccess = false;
        }
        return totalSuccess;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.handleActivityResult(requestCode, resultCode, data);
        shouldIgnore = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On first creation, the newInstance arguments are read in place of saved state. Only
        // key_new_content is present there, so the other keys fall back to their defaults.
        if (savedInstanceState == null)
            savedInstanceState = getArguments();
        newContent = savedInstanceState.getBoolean("key_new_content");
        currentPage = savedInstanceState.getInt("key_current_page", 0);
        shouldIgnore = savedInstanceState.getBoolean("should_ignore", true);
    }

    @Override
    public void onDestroy()
    {
        // Cancels any request in flight so that no observer touches the views after destroy.
        resetList();
        stopRefreshing();
        super.onDestroy();
    }

    @Override
    public void onRefresh()
    {
        // Without a network connection, the spinner started by the gesture is stopped and the
        // no-network message is shown.
        if (isNetworkAvailable())
            loadFirstPage();
        else
        {
            swipeRefresh.setRefreshing(false);
            showNoInternet();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("key_new_content", newContent);
        outState.putInt("key_current_page", currentPage);
        outState.putBoolean("should_ignore", shouldIgnore);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // Order matters. The views are bound before the adapter and refresh setup use them, and
        // the ad factory is created before loadInfeedAd calls it.
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupRecyclerView();
        setupRefresh();
        setupScrollListener();
        setupInfeedAds();
        loadInfeedAd();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Mirrors the pager's visibility hint, which the scroll listener reads before showing the
        // shortcut.
        userVisible = isVisibleToUser;
    }

    @NonNull
    private ValueSupplier<Observable<List<Article>>> createArticleSource()
    {
        return this::getCachedArticles;
    }

    @NonNull
    private Observer<Boolean> createHomeObserver()
    {
        return new Observer<Boolean>()
        {
            @Override
            public void onCompleted()
            {
            }

            @Override
            public void onError(Throwable err)
            {
                // onFetchCompleted does not run on error, so the spinner is stopped here.
                subscription = null;
                swipeRefresh.setRefreshing(false);
                handleError(err);
            }

            @Override
            public void onNext(Boolean result)
            {
                subscription = null;
                onFetchCompleted(result);
            }
        };
    }

    @NonNull
    private ThreeArgFunction<Response<ResponseHome>, Response<ResponseFullArticles>,
            Boolean> createHomeZipFunction()
    {
        return (rxResponse, rxResponse2) -> handleFetchResponses(rxResponse, rxResponse2);
    }

    /**
     * For example, if a refresh returned 20 items and the next page returns 15, no more pages are
     * assumed.
     */
    private boolean isLastPage(Result result)
    {
        return result.getNewList().size() < totalCount;
    }

    /**
     * Wraps the adapter's current list as a one-item stream for the load-more zip.
     */
    private Observable getCachedArticles()
    {
        return Observable.just(adapter.getArticles());
    }

    @Override
    public void onArticleClick(String id)
    {
        // Every click opens the article with the BLOG type.
        openArticle(id, BaseArticle.Type.BLOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_grid, container, false);

        return view;
    }

    public Observer<Result> createResultObserver()
    {
        return new Observer<Result>()
        {
            @Override
            public void onCompleted()
            {
            }

            @Override
            public void onError(Throwable err)
            {
                subscription = null;
                // Stops the load-more indicator before any message is chosen.
                adapter.finishLoadingMore();
                handlePageError(err);
            }

            @Override
            public void onNext(Result result)
            {
                subscription = null;
                appendResult(result);
            }
        };
    }

    public ThreeArgFunction<Response<ResponseFullArticles>, List<Article>, Result> createFullArticlesZipFunction()
    {
        return (rxResponse, list) -> mapFullArticles(rxResponse, list);
    }

    @Override
    public void onLoadMore()
    {
        // Asks for the page after the last appended one. For example, after a refresh currentPage
        // is 0, so page 1 is requested.
        loadNextPage(currentPage + 1);
    }

    @Override
    public void onNetworkError()
    {
        showNoInternet();
    }

    @Override
    public void infeedDidLoad(View view, int paramInt) {

            // The loaded ad view becomes the list's header.
            adapter.setHeaderView(view);

    }

    @Override
    public void infeedDidFail(Exception e) {
    }
}
