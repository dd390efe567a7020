/*
 * Shows a paged, pull-to-refresh article list with an ad view as the list header. The list first
 * fills from the articles held by the application's database manager. After that, only a swipe
 * refresh (page 0) or the adapter's load-more callback (currentPage + 1) triggers network loads.
 * Each load zips the page response with the articles the adapter already shows (an empty list for
 * page 0). It builds a Result on the IO scheduler and hands it to the main thread, where an empty
 * current list replaces the list and a non-empty one appends. The subscription field holds at most
 * one running load, and newContent and currentPage are saved in the instance Bundle.
 */
package com.pelrolor.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.global.AppUtils;
import com.pelrolor.model.Article;
import com.pelrolor.model.ArticleDetail;
import com.pelrolor.model.BaseArticle;
import com.pelrolor.model.ResponseFullArticles;
import com.pelrolor.model.Result;
import com.pelrolor.ui.activity.MainActivity;
import com.pelrolor.ui.view.CustomTextView;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGInfeedListener;
import com.soltebex.util.MAdvertiseInfeedFrame;

import app.adapter.ArticleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import listener.ArticleClickListener;
import listener.LoadMoreListener;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import mainthread.MainThreadScheduler;

import functions.ThreeArgFunction;
import functions.ValueSupplier;

import schedulers.IoScheduler;

public class NewsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListener, ArticleClickListener, MNGInfeedListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CustomTextView emptyView;

    private LinearLayoutManager layoutManager;

    private ArticleAdapter adapter;

    /**
     * Item count of the page-0 response; later pages shorter than this mark the end of the list.
     * It stays 0 until a page-0 response arrives, and no page can be shorter than 0.
     */
    private int pageSize;

    /**
     * Set to true whenever a first-page result replaces the list, then passed to the adapter on
     * construction and reset, and saved across recreation.
     */
    private boolean newContent;
    /**
     * Index of the last page appended; a first-page result resets it to 0 and each appended page
     * adds 1, so onLoadMore asks for currentPage + 1.
     */
    private int currentPage;

    /**
     * The running zip load, or null when idle; the subscriber clears it on delivery or error.
     */
    private Subscription subscription;
    /**
     * Copy of the most recently appended page, used by reloadLastItem to re-add its last article
     * after a non-IO error.
     */
    private ArrayList<Article> loadedArticles;

    private SolteBexFactory adsFactory;

    // ======= FACTORY =======

    public static Fragment newInstance() {
        NewsFragment newsFragment = new NewsFragment();
        return newsFragment;
    }

    // ======= ACTIVITY LIFE CYCLE ========

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Restores paging state only on recreation; a fresh fragment keeps false and 0.
        if (savedInstanceState != null) {
            newContent = savedInstanceState.getBoolean("key_new_content");
            currentPage = savedInstanceState.getInt("key_current_page", 0);
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing here stops a late result from reaching the adapter and views after
        // destruction.
        cancelLoading();
        stopRefreshing();
        super.onDestroy();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_articles_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views must be bound before setupList and the header offset use them, and initAds
        // must run before loadAds because loadAds uses adsFactory.
        bindViews(view);
        setupHeaderOffset();
        setupList();

        initAds();
        loadAds();

        AppUtils.trackScreen(getActivity(), "/News");
    }

    @Override
    public void onRefresh() {
        //reload from the first page
        if (isNetworkAvailable()) {
            // Any running load, including a pending load-more, is dropped before restarting at
            // page 0, so an older page cannot be appended after the reset.
            cancelLoading();
            loadPage(0);
        } else {
            refreshLayout.setRefreshing(false);
            showNoInternet();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("key_new_content", newContent);
        outState.putInt("key_current_page", currentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    // ======= LOAD PAGES =======

    @Override
    public void onLoadMore() {
        // Cancels a running refresh first so the subscription field only ever tracks this one
        // load.
        stopRefreshing();
        loadPage(currentPage + 1);
    }

    // ======= NO NETWORK =======

    @Override
    public void onNetworkError() {
        showNoInternet();
    }

    // ======= SUBSCRIPTION =======

    private void cancelSubscription() {
        // Only a still-active subscription is unsubscribed and cleared; null is ignored.
        if (subscription != null) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
                subscription = null;
            }
        }
    }

    private void cancelLoading() {
        // Ends the adapter's loading state as well as dropping the subscription, so the list does
        // not stay in a loading state after a cancel.
        adapter.finishLoading();
        cancelSubscription();
    }

    // ======= REFRESHING =======

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
        cancelSubscription();
    }

    // ======= ZIP =======

    @NonNull
    private ValueSupplier<Observable<List<Article>>> createArticlesSource(final int page) {
        // The source is deferred so that adapter.getArticles() is read when the zip is
        // subscribed, not when loadPage builds the chain.
        return () -> loadCachedArticles(page);
    }

    private void loadPage(int page) {

        // zip waits for one item from each source and then combines them through
        // convertResponseFunction on the IO scheduler; the Result is observed on the main thread.
        // For page 2, for example, the network page 2 is paired with every article the adapter
        // holds at subscribe time.
        subscription = Observable.zip(
                getPresenter().getArticles(page).subscribeOn(IoScheduler.get()),
                Observable.defer(createArticlesSource(page)).subscribeOn(IoScheduler.get()),
                convertResponseFunction(page))
                .subscribeOn(IoScheduler.get())
                .observeOn(MainThreadScheduler.get())
                .subscribe(createSubscriber());
    }

    // ======= ADS =======

    private void loadAds() {
        // The ad frame width is given in dp, converted from the screen's pixel width.
        int newwidth = getResources().getDisplayMetrics().widthPixels;
        int width = (int) AppUtils.dpFromPixels(newwidth, getActivity());
        adsFactory.loadInfeed(new MAdvertiseInfeedFrame(width));
    }

    private void initAds() {
        adsFactory = new SolteBexFactory(getActivity());

        adsFactory.setInfeedListener(this);

        if (getActivity() != null) {
            // Placement id has the form "/<section>/infeed", using the activity's ad section; it
            // is left unset when the fragment is detached.
            adsFactory.setPlacementId(String.format("/%s/infeed", AppUtils.getAdSection(getActivity())));
        }
    }

    // ======= EMPTY VIEW =======

    private void updateEmptyState() {
        // With a network connection the empty text is always hidden. Offline, it is shown over a
        // black list only when the adapter reports exactly one item.
        if (isNetworkAvailable()) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setBackgroundColor(Color.WHITE);
        } else {
            if (adapter.getItemCount() == 1) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setBackgroundColor(Color.BLACK);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    // ======= SUBSCRIBER =======

    public Subscriber<Result> createSubscriber() {
        return new Subscriber<Result>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Clearing the field marks loading as idle before the failure is handled.
                subscription = null;
                resetRefreshState();
                handleError(e);
            }

            @Override
            public void onNext(Result result) {
                subscription = null;
                handleResult(result);
            }
        };
    }

    // ======= ZIP FUNCTION =======

    public ThreeArgFunction<Response<ResponseFullArticles>, List<Article>, Result> convertResponseFunction(final int page) {
        return (response, articles) -> convertResponse(page, response, articles);
    }

    // ======= CONVERT RESPONSE =======

    private Result convertResponse(int page, Response<ResponseFullArticles> response, List<Article> currentItems) {
        // A non-2xx status or a missing body returns null, which handleResult reports as an
        // unknown error. This runs on the IO thread, so the pageSize write and the database calls
        // below happen off the main thread.
        if (!response.isSuccessful() || response.body() == null) {
            return null;
        }
        // Example: a page-0 response with 20 details sets pageSize to 20, and a later page of 12
        // is then the last page.
        if (page == 0) {
            pageSize = response.body().getArticlesDetails().size();
        }

        Result result = new Result<Article>();

        ArrayList<Article> articles = new ArrayList<>();

        for (ArticleDetail articleDetail : response.body().getArticlesDetails()) {
            articles.add(new Article(articleDetail));
        }

        // The second argument is true when the current list is empty, which is the page-0 case, so
        // first-page and appended loads are stored differently.
        getDatabaseManager().updateArticles(articles, currentItems.isEmpty());

        //cache the response
        AppUtils.cacheResponse(getDatabaseManager(), response, false);

        result.addNewList(articles);
        result.addCurrentList(currentItems);
        return result;
    }

    @Override
    public void infeedDidFail(Exception e) {
    }

    @Override
    public void infeedDidLoad(View infeedView, int placementId) {
        // The loaded ad view becomes the adapter's header.
        adapter.setHeaderView(infeedView);
    }

    // ======= PAGES =======

    private boolean isLastPage(Result result) {
        // Example: with pageSize 20, a new page of 20 leaves load-more open and a page of 19
        // closes it.
        return result.getNewList().size() < pageSize;
    }

    private Observable loadCachedArticles(int currentPage) {
        // Page 0 is paired with an empty list so that handleResult treats it as a reset; every
        // other page gets the adapter's current articles.
        return Observable.just(currentPage == 0 ? new ArrayList<Article>() : adapter.getArticles());
    }

    // ======= REFRESH LIST =======

    private void resetRefreshState() {
        // Ends whichever indicator is active: the swipe spinner for a refresh, otherwise the
        // adapter's load-more state.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        } else {
            adapter.finishLoading();
        }
    }

    // ======= HANDLE ERROR =======

    protected void handleError(Throwable error) {
        // IO failures show the server error message. Any other error re-adds the last article of
        // the most recent appended page.
        if (error instanceof IOException) {
            showMessage(R.string.em_default_server_error);
        } else {
            reloadLastItem();
        }
    }

    // ======= HANDLE RESULT =======

    private void handleResult(Result result) {

        if (result != null) {
            // An empty current list means a first-page load, or a load-more while the adapter was
            // empty. Paging restarts at 0, the list scrolls to the top and the new page replaces
            // the contents.
            if (result.getCurrentList().isEmpty()) {
                currentPage = 0;
                newContent = true;
                recyclerView.scrollToPosition(0);
                refreshLayout.setRefreshing(false);
                adapter.resetWithPage(result.getNewList(), newContent);
                updateEmptyState();
            } else {
                // The new page is remembered in loadedArticles before it is appended.
                currentPage++;
                loadedArticles = new ArrayList<>();
                loadedArticles.addAll(result.getNewList());
                adapter.addPage(result.getNewList(), isLastPage(result));
            }
        } else {
            resetRefreshState();
            showMessage(R.string.em_default_unknown_error);
        }
    }

    // ======= RELOAD LAST ITEM =======

    private void reloadLastItem() {
        // Does nothing until a page has been appended, or when that page's last entry is null.
        if (loadedArticles != null && loadedArticles.size() > 0) {
            if (loadedArticles.get(loadedArticles.size() - 1) != null) {
                adapter.addArticle(loadedArticles.get(loadedArticles.size() - 1), true);
            }
        }

    }

    // ======= BIND =======

    private void bindViews(@NonNull View root) {
        recyclerView = root.findViewById(R.id.list);
        emptyView = root.findViewById(R.id.empty_text);
        refreshLayout = root.findViewById(R.id.swipe_container);
    }

    // ======= ADAPTER =======

    private void setupList() {
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new ArticleAdapter((MainActivity) getActivity(), this, recyclerView, layoutManager, newContent, this);
        // Starting from the database's articles lets the list show content before any network
        // load; setting up the list triggers no load by itself.
        adapter.resetWithPage(MorandiniApplication.getInstance().getDataBaseManager().getArticles(), true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        updateEmptyState();
    }

    private void setupHeaderOffset() {
        // When the breaking-news banner is showing, the offset is computed in a runnable posted to
        // the banner's view, which runs after the current message, once the banner has a measured
        // height.
        if (getMainActivity() != null && getMainActivity().isBreakingNewsShowing()) {
            getMainActivity().getBreakingNewsView().post(this::adjustHeaderOffset);
        } else {
            adjustRefreshOffset(refreshLayout);
        }
    }

    private void adjustHeaderOffset() {
        if (getMainActivity() != null) {
            // Scrolls the list up by the banner height, pads the refresh layout by it and places
            // the spinner 150 to 200 px below it. For example, a 120 px banner gives a padding of
            // 120 and spinner offsets of 270 and 320.
            recyclerView.smoothScrollBy(0, -getMainActivity().getBreakingNewsView().getHeight());
            refreshLayout.setPadding(0, getMainActivity().getBreakingNewsView().getHeight(), 0, 0);
            refreshLayout.setProgressViewOffset(false, getMainActivity().getBreakingNewsView().getHeight() + 150, getMainActivity().getBreakingNewsView().getHeight() + 200);
        }
    }

    @Override
    public void onArticleClick(final String url) {
        // Every clicked article URL is opened with type ZAP.
        openArticle(url, BaseArticle.Type.ZAP);
    }
}
