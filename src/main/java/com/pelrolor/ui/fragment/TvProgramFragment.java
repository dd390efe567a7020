/*
 * Shows a TV program list with sticky headers, pull-to-refresh and an ad view as its header. One
 * Retrofit call at a time is kept in the call field. A swipe refresh starts one, and a visible,
 * resumed fragment starts one only when the network is up, no refresh is showing and the last
 * successful load is at least 15 minutes old. A successful body replaces the adapter's programs,
 * stores the caching time in preferences and writes the programs to the database on a new thread;
 * failures show an error. The static tvActivityLaunched flag is set each time a program's detail
 * activity is started from here.
 */
package com.pelrolor.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrolor.R;
import com.pelrolor.global.AppUtils;
import com.pelrolor.model.ResponseTvProgram;
import com.pelrolor.model.TvProgram;
import com.pelrolor.ui.activity.TvActivity;
import com.pelrolor.ui.view.CustomTextView;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGInfeedListener;
import com.soltebex.util.MAdvertiseInfeedFrame;

import java.util.ArrayList;

import app.adapter.TvProgramAdapter;

import listener.ProgramClickListener;

import stickyheaders.HeaderInvalidator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TvProgramFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ProgramClickListener, MNGInfeedListener {

    /**
     * Static, so it is shared by every instance; this class only ever sets it to true.
     */
    public static boolean tvActivityLaunched;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CustomTextView emptyView;
    private TvProgramAdapter adapter;
    /**
     * The request in flight, cleared by its own callback and cancelled in onDestroy.
     */
    private Call call;
    private SolteBexFactory adsFactory;


    // ======= FACTORY =======
    public static Fragment newInstance() {
        return new TvProgramFragment();
    }

    // ======= ACTIVITY LIFE CYCLE =======

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        // Cancelling the pending call stops its callback from touching this fragment's views after
        // destruction.
        cancelRequest();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tv_program, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setupHeaderOffset();
        setupList();

        initAds();
        loadAds();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can change before the fragment is resumed. Then onResume checks the hint
        // itself, so the refresh is tried on whichever of the two comes last.
        if (isVisibleToUser && isResumed()) {
            refreshIfNeeded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getUserVisibleHint()) {
            refreshIfNeeded();
        }

        AppUtils.trackScreen(getActivity(), "/ProgrammeTV");
    }

    @Override
    public void onRefresh() {
        if (isNetworkAvailable()) {
            loadTvPrograms();
        } else {
            refreshLayout.setRefreshing(false);
            // Offline, the swipe spinner is stopped at once and the no-network state is shown
            // instead of starting a call.
            showNoNetworkState();
        }
    }

    @Override
    public void onProgramClick(String url, String title) {
        if (isNetworkAvailable()) {
            // The detail activity receives the program's URL and title as the URLTV and TITLETV
            // extras.
            tvActivityLaunched = true;
            Intent detailIntent = new Intent(getActivity(), TvActivity.class);
            detailIntent.putExtra("URLTV", url);
            detailIntent.putExtra("TITLETV", title);
            startActivity(detailIntent);
        } else {
            showNoInternet();
        }
    }

    // ======= ADS =======

    private void loadAds() {
        int width = getResources().getDisplayMetrics().widthPixels;
        // The ad frame width is given in dp, converted from the screen's pixel width.
        int newwidth = (int) AppUtils.dpFromPixels(width, getActivity());
        adsFactory.loadInfeed(new MAdvertiseInfeedFrame(newwidth));
    }

    private void initAds() {
        adsFactory = new SolteBexFactory(getActivity());

        adsFactory.setInfeedListener(this);

        if (getActivity() != null) {
            adsFactory.setPlacementId(String.format("/%s/infeed",
                    AppUtils.getAdSection(getActivity())));
        }
    }

    @Override
    public void infeedDidLoad(View infeedView, int placementId) {
        adapter.setHeaderView(infeedView);
    }

    @Override
    public void infeedDidFail(Exception exception) {

    }

    // ======= BIND =======

    private void bindViews(View root) {
        refreshLayout = root.findViewById(R.id.swipe_container);
        emptyView = root.findViewById(R.id.empty_text);
        recyclerView = root.findViewById(R.id.list);
    }

    // ======= HEADER =======

    private void setupHeaderOffset() {
        if (getMainActivity() != null && getMainActivity().isBreakingNewsShowing()) {
            getMainActivity().getBreakingNewsView().post(this::adjustListPadding);
        } else {
            // This branch calls getMainActivity() without a null check, while the posted runnable
            // rechecks it because it runs later.
            getMainActivity().getContentLayout().post(new Runnable() {
                @Override
                public void run() {
                    if (getMainActivity() == null || getMainActivity().getContentLayout() == null) {
                        return;
                    }
                    // Pads the refresh layout by the content layout's height and places the
                    // spinner 150 to 200 px below it.
                    refreshLayout.setPadding(0, getMainActivity().getContentLayout().getHeight(), 0, 0);
                    refreshLayout.setProgressViewOffset(false, getMainActivity().getContentLayout().getHeight() + 150, getMainActivity().getContentLayout().getHeight() + 200);
                }
            });
        }
    }

    // ======= ADAPTER =======

    private void setupList() {
        // A single HeaderInvalidator is both given to the adapter and added as the list's item
        // decoration, linking the two.
        adapter = new TvProgramAdapter(getActivity(), this);
        HeaderInvalidator itemDecor = new HeaderInvalidator(adapter);
        adapter.setHeaderInvalidator(itemDecor);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // The list starts black and turns white only when the new adapter already has items;
        // otherwise the empty view keeps its layout visibility.
        recyclerView.setBackgroundColor(Color.BLACK);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(itemDecor);

        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(false);

        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setBackgroundColor(Color.WHITE);
        }
    }

    // ======= LOAD =======

    private void loadTvPrograms() {
        call = getPresenter().getTvProgram();
        call.enqueue(createCallback());
    }

    public Callback<ResponseTvProgram> createCallback() {
        return new Callback<ResponseTvProgram>() {
            @Override
            public void onResponse(Call<ResponseTvProgram> call, Response<ResponseTvProgram> response) {
                handleResponse(response);
                // The field is cleared only if it still refers to this callback's call, so a newer
                // request started in the meantime keeps its reference.
                if (TvProgramFragment.this.call == call) {
                    TvProgramFragment.this.call = null;
                }
            }

            @Override
            public void onFailure(Call<ResponseTvProgram> call, Throwable t) {
                showError(call, t);
                // On failure the spinner is stopped here, since handleResponse, which also stops
                // it, is not called.
                stopRefreshing();
                if (TvProgramFragment.this.call == call) {
                    TvProgramFragment.this.call = null;
                }
            }
        };
    }

    // ======= HANDLE RESPONSE =======

    private void handleResponse(Response<ResponseTvProgram> response) {
        // An unsuccessful status or a missing body shows the error both as a message and in the
        // empty view over a black list.
        if (!response.isSuccessful() || response.body() == null) {
            showMessage(R.string.em_default_unknown_error);
            emptyView.setText(R.string.em_default_unknown_error);
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setBackgroundColor(Color.BLACK);
        } else {
            ArrayList<TvProgram> tvPrograms = response.body().getTvProgram();
            recyclerView.scrollToPosition(0);
            recyclerView.setBackgroundColor(Color.WHITE);
            adapter.updatePrograms(tvPrograms);
            // The caching time is stored only for a successful body, even an empty one, so
            // isCacheExpired counts from the last successful load.
            getPreferences().saveTvProgramCachingTime();
            // The database write runs on a separate thread, off the main thread.
            cachePrograms(tvPrograms);
            // An empty schedule still replaces the list, but shows the empty view over a black
            // background.
            if (tvPrograms.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setBackgroundColor(Color.BLACK);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
        // Both branches end the spinner.
        stopRefreshing();
    }

    // ======= CACHE =======

    private void cachePrograms(ArrayList<TvProgram> tvPragrams) {
        Thread cachingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                getDatabaseManager().updateTvPrograms(tvPragrams, true);
            }
        });
        cachingThread.start();
    }

    // expires after 15 minutes
    public boolean isCacheExpired() {
        long cachingTime = getPreferences().getTvProgramCachingTime();
        // A stored time of 0 or less means no load was recorded, which counts as expired. Math.abs
        // also treats a stored time in the future by its distance. Example: loaded at time t, the
        // cache is still fresh at t + 899999 ms and expired at t + 900000.
        return cachingTime <= 0 || Math.abs(System.currentTimeMillis() - cachingTime) >= 900000L;
    }

    // ======= REFRESH =======

    private void cancelRequest() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    private void stopRefreshing() {
        // Only a spinner that is showing is switched off.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Needs a network connection, no refresh spinner already showing and an expired cache. The
     * spinner is then switched on by hand, and the isRefreshing check stops a second request while
     * it shows.
     */
    private void refreshIfNeeded() {
        if (isNetworkAvailable()) {
            if (!refreshLayout.isRefreshing()) {
                if (isCacheExpired()) {
                    refreshLayout.setRefreshing(true);

                    loadTvPrograms();
                }
            }
        }
    }

    /**
     * Phones whose density is exactly 1.5 get 50 px below the banner, other phones get 110, and
     * tablets get 70; the spinner ends 50 px past its start. Example: a 100 px banner on a phone
     * with density 3 gives a padding of 210 and spinner offsets of 210 and 260.
     */
    private void adjustListPadding() {
        if (getMainActivity() != null) {
            recyclerView.smoothScrollBy(0, -getMainActivity().getBreakingNewsView().getHeight());
            if (getActivity() != null && !AppUtils.isTablet(getActivity())) {
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                if (metrics.density != 1.5) {
                    refreshLayout.setPadding(0, getMainActivity().getBreakingNewsView().getHeight() + 110, 0, 0);
                    refreshLayout.setProgressViewOffset(false, getMainActivity().getBreakingNewsView().getHeight() + 110, getMainActivity().getBreakingNewsView().getHeight() + 110 + 50);
                } else {
                    refreshLayout.setPadding(0, getMainActivity().getBreakingNewsView().getHeight() + 50, 0, 0);
                    refreshLayout.setProgressViewOffset(false, getMainActivity().getBreakingNewsView().getHeight() + 50, getMainActivity().getBreakingNewsView().getHeight() + 50 + 50);
                }
            } else {
                refreshLayout.setPadding(0, getMainActivity().getBreakingNewsView().getHeight() + 70, 0, 0);
                refreshLayout.setProgressViewOffset(false, getMainActivity().getBreakingNewsView().getHeight() + 70, getMainActivity().getBreakingNewsView().getHeight() + 70 + 50);
            }
        }
    }

    /**
     * Rechecks the network. If it is back, the list is made visible again and the empty text
     * cleared; otherwise the empty view shows over a black list and the no-internet notice
     * appears.
     */
    public void showNoNetworkState() {
        if (isNetworkAvailable()) {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setBackgroundColor(Color.WHITE);
            emptyView.setText("");
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setBackgroundColor(Color.BLACK);
            showNoInternet();
        }
    }


}
