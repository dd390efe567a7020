/*
 * Shows a paged video list with pull-to-refresh and an in-feed ad as the list header. The list is
 * first filled from the database manager. Each refresh or load-more zips a network page request
 * with the list already shown, and buildResult merges the two and writes the videos back to the
 * database. Page 0 replaces the list and later pages are appended. Only one subscription field
 * exists, so callers clear the old one before loading, and the observer nulls it when a result or
 * error arrives.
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
import com.pelrolor.model.ArticleDetail;
import com.pelrolor.model.BaseArticle;
import com.pelrolor.model.ResponseFullVideos;
import com.pelrolor.model.Result;
import com.pelrolor.model.Video;
import com.pelrolor.ui.activity.MainActivity;
import com.pelrolor.ui.view.CustomTextView;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGInfeedListener;
import com.soltebex.util.MAdvertiseInfeedFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.VideoListAdapter;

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

public class VideoListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener, ArticleClickListener, MNGInfeedListener {
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private CustomTextView emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private VideoListAdapter adapter;
    private Subscription subscription;
    /**
     * Passed to the adapter and set to true once a first page replaces the list; kept across
     * recreation with currentPage.
     */
    private boolean newContent;
    /**
     * currentPage only advances when an appended page arrives; totalCount is set only from the
     * page 0 response size and is read by isLastPage.
     */
    private int currentPage, totalCount;
    /**
     * Holds only the most recently appended page, which refreshLastItem reads after a non-IO
     * error.
     */
    private ArrayList<Video> videos;
    private SolteBexFactory adsFactory;

    /**
     * Show a view if there is no content in the recyclerView
     */
    private void updateEmptyState() {
        // The empty view shows only when offline and the adapter reports exactly one item; when
        // online it is always hidden with a white background.
        if (!isNetworkAvailable())
            if (adapter.getItemCount() == 1) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setBackgroundColor(Color.BLACK);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setBackgroundColor(Color.WHITE);
            }
        else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setBackgroundColor(Color.WHITE);
        }
    }


    private void clearSubscription() {
        // The field is nulled only when an active subscription is cancelled; a finished one is
        // left as is.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private void resetList() {
        adapter.onLoadComplete();
        clearSubscription();
    }

    private void stopLoading() {
        swipeRefresh.setRefreshing(false);
        clearSubscription();
    }


    private void loadPage(int nextPage) {

        // zip waits for both IO-scheduled sources, the network page and the list to merge with,
        // and passes them to the combiner. The result is delivered on the main thread. Assigning
        // the field overwrites any earlier subscription, so onRefresh clears it through resetList
        // and onLoadMore through stopLoading.
        subscription = Observable.zip(getPresenter()
                        .getVideos(nextPage)
                        .subscribeOn(IoScheduler.get()),
                Observable.defer(pageSupplier(nextPage))
                        .subscribeOn(IoScheduler.get()),
                createCombiner(nextPage))
                .subscribeOn(IoScheduler.get())
                .observeOn(MainThreadScheduler.get())
                .subscribe(createObserver());
    }

    private void loadInfeedAd() {
        // The ad frame takes the screen width converted from pixels to dp.
        int width = (int) AppUtils.pxToDp(getResources().getDisplayMetrics().widthPixels, getActivity());

        adsFactory.loadInfeed(new MAdvertiseInfeedFrame(width));
    }

    private void setupAds() {
        adsFactory = new SolteBexFactory(getActivity());
        adsFactory.setInfeedListener(this);

        // The placement id is set only while attached to an activity and is built from the ad site
        // name.
        if (getActivity() != null)
            adsFactory.setPlacementId(String.format("/%s/infeed", AppUtils.getAdSiteName(getActivity())));

    }

    protected void handleError(Throwable throwable) {
        // IO failures show a message; any other error re-adds the last video of the latest page.
        if (throwable instanceof IOException) {
            showMessage(2131886385);
        } else {

            refreshLastItem();
        } // end else

    }

    private void resetLoadingState() {
        // Ends whichever spinner is running, pull-to-refresh or the adapter's load-more, then
        // reapplies the header offset.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        } else
            adapter.onLoadComplete();
        adjustHeaderOffset();
    }

    private void setupList() {


        swipeRefresh.setColorSchemeResources(2131099708);
        swipeRefresh.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new VideoListAdapter((MainActivity) getActivity(), this, recyclerView, layoutManager, newContent, this);
        // Cached videos from the database fill the list before any network call, always with the
        // new-content flag true.
        adapter.replaceVideos(MorandiniApplication.getInstance().getDataBaseManager().getVideos(), true);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(layoutManager);
        updateEmptyState();

    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.video_recyclerView);
        emptyView = (CustomTextView) view.findViewById(R.id.emptyView);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh_videoList);
    }

    private Result buildResult(int nextPage, Response<ResponseFullVideos> r, List<Video> curr) {
        if (r.isSuccessful() && r.body() != null) {

            // Only page 0 sets totalCount, so it equals the size of the first page.
            if (nextPage == 0)
                totalCount = r.body().getArticlesDetails().size();
            Result result = new Result();
            ArrayList<Video> videos = new ArrayList<>();
            for (ArticleDetail articleDetail : r.body().getArticlesDetails()) {

                videos.add(new Video(articleDetail));

            }

            // The flag is true whenever the shown list was empty, which is always so for page 0.
            getDatabaseManager().updateVideos(videos, curr.isEmpty());
            AppUtils.handleResponse(getDatabaseManager(), r, false);

            result.addNewList(videos);
            result.addCurrentList(curr);

            return result;
        }


        // A failed response or a null body yields null, which onPageLoaded treats as a failed
        // load.
        return null;

    }

    private void scrollToHeaderOffset() {
        if (getMainActivity() != null && getMainActivity().getBreakingNewsView() != null) {
            // Scrolls up by the banner height and pads the refresh layout by it. For a banner 100
            // px high, padding is 100 and the spinner moves between 250 and 300.
            recyclerView.smoothScrollBy(0, -getMainActivity().getBreakingNewsView().getHeight());
            swipeRefresh.setPadding(0, getMainActivity().getBreakingNewsView().getHeight(), 0, 0);
            swipeRefresh.setProgressViewOffset(false, getMainActivity().getBreakingNewsView().getHeight() + 150, getMainActivity().getBreakingNewsView().getHeight() + 200);

        }
    }

    private void onPageLoaded(Result result) {
        if (result != null) {
            // An empty current list means a first-page load: the page counter resets, the list
            // scrolls to the top and is replaced.
            if (result.getCurrentList().isEmpty()) {
                currentPage = 0;
                newContent = true;
                recyclerView.scrollToPosition(0);
                swipeRefresh.setRefreshing(false);
                adapter.replaceVideos(result.getNewList(), newContent);
                updateEmptyState();
            } else {
                videos = new ArrayList<>();
                videos.addAll(result.getNewList());
                ++currentPage;
                // isLastPage's answer is passed to the adapter together with the new page.
                adapter.addPage(result.getNewList(), isLastPage(result));
            }
        } else {
            // A null result stops the spinner and shows a message instead of changing the list.
            resetLoadingState();

            showMessage(2131886387);
        }
    }

    private void refreshLastItem() {
        // Skipped when no page has been appended yet or its last entry is null.
        if (videos != null && videos.size() > 0 && videos.get(videos.size() - 1) != null)
            adapter.addVideo(videos.get(videos.size() - 1), true);
    }

    private void adjustHeaderOffset() {
        if (getMainActivity() != null)

            if (getMainActivity().getBreakingNewsView() != null && getMainActivity().isBreakingNewsShowing())
                getMainActivity().getBreakingNewsView().post(this::scrollToHeaderOffset);
            else
                adjustRefreshOffset(swipeRefresh);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored only on recreation; a fresh fragment starts with false and page 0.
        if (savedInstanceState != null) {
            newContent = savedInstanceState.getBoolean("key_new_content");
            currentPage = savedInstanceState.getInt("key_current_page", 0);
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribes any pending request so no result reaches the views after destruction.
        resetList();
        stopLoading();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Offline, the spinner stops at once and no request is made.
        if (isNetworkAvailable()) {
            resetList();
            loadPage(0);
        } else {
            swipeRefresh.setRefreshing(false);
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Views must be bound first because the offset code uses swipeRefresh.
        adjustHeaderOffset();
        setupList();
        setupAds();
        // Needs the factory and listener from setupAds. The loaded view goes to the adapter, so
        // setupList must run before this.
        loadInfeedAd();
        AppUtils.trackPage(getActivity(), "/Videos-index");
    }

    @Override
    public void onLoadMore() {
        // Any running request is cancelled before asking for the next page; currentPage itself
        // advances only when that page arrives.
        stopLoading();
        loadPage(currentPage + 1);
    }

    /**
     * Supplies the videos already loaded, or an empty list for the first page.
     */
    @NonNull
    private ValueSupplier<Observable<List<Video>>> pageSupplier(final int nextPage) {
        // defer makes cachedVideos read the adapter at subscription time, not when loadPage builds
        // the chain.
        return () -> cachedVideos(nextPage);
    }


    private boolean isLastPage(Result result) {
        // True when the page holds fewer videos than the first page. For example, a first page of
        // 20 and a later page of 12 gives true.
        return result.getNewList().size() < totalCount;

    }


    private Observable cachedVideos(final int pageNumber) {
        // Page 0 gets an empty list, which sends onPageLoaded down the replace path.
        return Observable.just((pageNumber == 0) ? new ArrayList<>() : adapter.getVideos());
    }

    public static Fragment newInstance() {
        return new VideoListFragment();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131558606, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public Observer<Result> createObserver() {
        return new Observer<Result>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Both callbacks null the field to mark that no request is in flight; onCompleted
                // does nothing.
                subscription = null;
                resetLoadingState();
                handleError(e);

            }

            @Override
            public void onNext(Result result) {
                subscription = null;
                onPageLoaded(result);
            }
        };
    }


    public ThreeArgFunction<Response<ResponseFullVideos>, List<Video>, Result> createCombiner(final int pageNumber) {
        // pageNumber is captured so buildResult knows whether this is page 0.
        return (v, c) -> buildResult(pageNumber, v, c);
    }

    @Override
    public void onNetworkError() {
        showNoInternet();
    }

    @Override
    public void onArticleClick(String id) {
        // Every click opens the article as the ZAP type.
        openArticle(id, BaseArticle.Type.ZAP);
    }


    @Override
    public void infeedDidLoad(View view, int position) {
        // A loaded ad becomes the list header; a failed load changes nothing.
        adapter.setHeaderView(view);
    }

    @Override
    public void infeedDidFail(Exception exception) {

    }
}
