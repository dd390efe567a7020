/*
 * Shared base for the app's fragments. onCreate asks the application component to inject five
 * lazily resolved dependencies, and the getters resolve them on first use. The error, no-network
 * and message helpers pass the call to the hosting BaseActivity only while the fragment is
 * user-visible and attached, so hidden pages stay silent. The refresh-offset helpers move the
 * swipe-refresh spinner below the action bar and status bar. Several helpers cast the host to
 * MainActivity, so they require that host.
 */
package com.pelrolor.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.db.DatabaseManager;
import com.pelrolor.global.AppConfig;
import com.pelrolor.global.AppLogger;
import com.pelrolor.global.AppUtils;
import com.pelrolor.global.SessionManager;
import com.pelrolor.model.BaseArticle;
import com.pelrolor.model.News;
import com.pelrolor.ui.activity.BaseActivity;
import com.pelrolor.ui.activity.MainActivity;
import com.squareup.picasso.Picasso;

import dagger.Lazy;

import java.io.IOException;

import javax.inject.Inject;

import api.ApiService;
import retrofit2.Call;

public class BaseFragment extends Fragment
{
    /**
     * Each Lazy defers building its dependency until the first get(). All five are set by the
     * injection call in onCreate, so none may be read before it.
     */
    @Inject
    Lazy<ApiService> presenter;

    @Inject
    Lazy<SessionManager> apiManager;

    @Inject
    Lazy<AppConfig> articleStore;

    @Inject
    Lazy<DatabaseManager> databaseManager;

    @Inject
    Lazy<Picasso> picasso;

    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * The spinner starts at action bar height plus status bar height plus extraOffset, and its end
     * position is 20dp lower. For example, a 56px bar, a 24px status bar and 0 extra give a start
     * of 80px and an end of 80px plus 20dp converted to px.
     */
    private void setRefreshOffset(final SwipeRefreshLayout swipeRefresh, int extraOffset)
    {
        int offset = (int) (getResources().getDimension(R.dimen.action_bar_size) + AppUtils.getStatusBarHeight(getActivity())) + extraOffset;
        swipeRefresh.setProgressViewOffset(false, offset, (int) AppUtils.dpToPx(20, getActivity()) + offset);
    }

    protected void showError(Call call, Throwable err)
    {
        // Returns early when the fragment is hidden or detached. A host that is not a BaseActivity
        // gets nothing.
        if (!getUserVisibleHint() || getActivity() == null) return;
        Activity activity = getActivity();
        if (activity instanceof BaseActivity)
            ((BaseActivity)activity).handleFetchFailure(call, err);
    }

    protected void adjustRefreshOffset(final SwipeRefreshLayout swipeRefresh)
    {
        int offset = 0;

        // Only NewsListFragment instances get the extra 40dp while breaking news is showing. Every
        // other subclass keeps 0.
        if (getMainActivity().isBreakingNewsShowing() && this instanceof NewsListFragment)
            offset = (int) AppUtils.dpToPx(40, getActivity());

        setRefreshOffset(swipeRefresh, offset);
    }

    protected void adjustRefreshOffsetForNews(final SwipeRefreshLayout swipeRefresh, News breakingNews, News specialEditionNews)
    {
        int offset = 0;
        // Decides from the fetched news rather than from the activity's state. The 40dp applies
        // only when breaking news exists and no special edition does.
        if (breakingNews != null && specialEditionNews == null && this instanceof NewsListFragment)
            offset = (int) AppUtils.dpToPx(40, getActivity());

        setRefreshOffset(swipeRefresh, offset);
    }

    public void showNoInternet()
    {
        if (!getUserVisibleHint() || getActivity() == null) return;
        Activity activity = getActivity();
        if (activity instanceof BaseActivity)
            ((BaseActivity)activity).showNoNetworkError();
    }

    public void showMessage(int msgId)
    {
        if (!getUserVisibleHint() || getActivity() == null) return;
        Activity activity = getActivity();
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).showSnackbar(msgId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Injection runs after super.onCreate. Subclasses that read the lazy fields must call
        // super.onCreate first.
        MorandiniApplication.getInstance().getApplicationComponent().injectBaseFragment(this);
    }

    protected void handleError(Throwable err)
    {
        // An IOException maps to the connection message and anything else to the generic one.
        // Attachment is checked later, inside showMessage.
        if (!getUserVisibleHint()) return;
        if (err instanceof IOException)
            showMessage(R.string.network_connection_error);
        else
            showMessage(R.string.other_error);
    }

    public boolean isNetworkAvailable()
    {
        return AppUtils.isNetworkAvailable(getActivity());
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        AppLogger.logVerbose(TAG, "onActivityResultCalled");
    }

    public void openArticle(String id, BaseArticle.Type type)
    {
        // The cast requires a MainActivity host. Any other host throws ClassCastException.
        MainActivity activity = (MainActivity) getActivity();
        activity.openArticleById(id, type, false);
    }

    protected ApiService getPresenter() {
        return presenter.get();
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager.get();
    }

    public MainActivity getMainActivity()
    {
        return (MainActivity) getActivity();
    }

    protected SessionManager getPreferences()
    {
        return apiManager.get();
    }
}
