/*
 * Carries the BaseActivity article-opening flow onto YouTubeBaseActivity. openArticleById reads
 * the local database first, and on a miss it shows a progress dialog and enqueues a Retrofit
 * detail request. A 200 result is saved on a worker thread, and DetailsActivity is then opened on
 * the UI thread. Snackbar and progress dialog are each held in one field, and the snackbar is
 * cleared on every touch-down; saveDetailInBackground also lets subclasses store a detail without
 * opening it.
 */
package com.pelrolor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.batch.android.Batch;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.db.DatabaseManager;
import com.pelrolor.global.AppConfig;
import com.pelrolor.global.AppLogger;
import com.pelrolor.global.AppUtils;
import com.pelrolor.global.SessionManager;
import com.pelrolor.model.ArticleDetail;
import com.pelrolor.model.BaseArticle.Type;
import com.pelrolor.model.Detail;
import com.squareup.picasso.Picasso;

import dagger.Lazy;

import java.io.IOException;

import javax.inject.Inject;

import api.ApiService;

import widget.CustomSnackbar;
import widget.ProgressDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseYoutubeActivity extends YouTubeBaseActivity {

  private static final String logTag = "BaseYoutubeActivity";
  /**
   * Lazy providers, null until onCreate injects them; each service is built on its first get().
   */
  @Inject Lazy<Picasso> picasso;
  @Inject Lazy<ApiService> apiService;
  @Inject Lazy<SessionManager> configManager;
  @Inject Lazy<AppConfig> appStateManager;

  @Inject Lazy<DatabaseManager> databaseManager;
  private CustomSnackbar snackbar;
  private ProgressDialog progressDialog;


  /**
   * Shared by both background paths and only called from worker threads.
   */
  private void saveArticleDetail(ArticleDetail detail) {
    getDatabaseManager().updateArticleDetail(detail);
  }

  protected void fetchDetailFromNetwork(String nid, Type type) {

    // When offline, no dialog is shown and no request is made; only the no-network snackbar
    // appears.
    if (!isNetworkAvailable()) {
      showNoNetworkError();
      return;
    }

    showProgressDialog();

    getApiService().fetchDetail(nid)
      .enqueue(createDetailCallback(type));
  }

  @NonNull
  private Callback<Detail> createDetailCallback(Type type) {
    return new Callback<Detail>() {
      @Override
      public void onFailure(Call<Detail> call, Throwable t) {
        AppLogger.log(logTag, "fetch details failed: " + t.toString());
        dismissProgressDialog();
        handleFetchFailure(call, t);
      }

      @Override
      public void onResponse(Call<Detail> call, Response<Detail> response) {
        AppLogger.log(logTag, "fetch details code: " + response.code());

        dismissProgressDialog();
        handleDetailResponse(response, type);
      }
    };
  }

  protected DatabaseManager getDatabaseManager() {
    return databaseManager.get();
  }

  /**
   * Fire-and-forget save: nothing is shown and no screen opens, and a null detail is ignored.
   */
  protected void saveDetailInBackground(ArticleDetail detail) {
    if (null != detail) {
      new Thread(() -> saveArticleDetail(detail)).start();
    }
  }


  private void handleDetailResponse(Response<Detail> response, Type type) {
    // Only HTTP 200 proceeds; other codes get the resource also used for non-network failures, and
    // a null body or detail leaves nothing to save or open.
    if (response.code() == 200) {
      Detail body = response.body();
      ArticleDetail articleDetail = body == null ? null : body.getArticleDetail();
      if (articleDetail != null) {
        // The type is set before saving, so the stored record keeps the requested type.
        articleDetail.setType(type);
      }
      openDetailInBackground(articleDetail, type);
    } else {
      showSnackbar(2131886387);
    }
  }

  private void openDetailInBackground(ArticleDetail detail, Type type) {
    if (null != detail) {
    new Thread(() -> saveDetailAndOpen(detail, type)).start();
  }
}

  private void saveDetailAndOpen(ArticleDetail article, Type type) {
    saveArticleDetail(article);
    // Opening is posted to the UI thread only after the save returns.
    this.runOnUiThread(() -> openDetailsOnUi(article, type));
  }

  private void openDetailsOnUi(ArticleDetail articleDetail, Type type) {
    openDetailsActivity(articleDetail, type);
  }

  public void showNoNetworkError() {
    showSnackbar(2131886385);
  }

  protected void openDetailsActivity(ArticleDetail articleDetail, Type type) {

    if (articleDetail == null) {
      return;
    }

    // Logs the type at error level under tag T on each open.
    Log.e("T", "" + type);

    Intent intent = new Intent(this, DetailsActivity.class);
    intent.putExtra("details_id", articleDetail.getNid());
    // Same extra keys and request code 1 as BaseActivity.
    intent.putExtra("TYPE_ARTICLE", type);
    startActivityForResult(intent, 1);
  }

  public void openActivity(Class<?> activity) {
    Intent intent = new Intent(this, activity);
    startActivity(intent);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {

    // A touch-down clears the current snackbar; unlike BaseActivity, exceptions from dispatching
    // propagate.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      dismissSnackbar();
    }

      return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MorandiniApplication.getInstance().getApplicationComponent().inject(this);
    // Every screen here gets the animated enter transition, with no exemptions.
    overridePendingTransition(2130772028, 2130772029);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The exit pair is likewise applied unconditionally.
    overridePendingTransition(2130772027, 2130772030);
  }

  public void handleFetchFailure(Call<?> call, Throwable t) {

    // Canceled calls are silent; IOExceptions reuse the no-network resource and other errors the
    // non-200 one.
    if (call.isCanceled()) {
      return;
    }

    if (t instanceof IOException) {
      showSnackbar(2131886385);
    } else {
      showSnackbar(2131886387);
    }
  }

  public boolean isNetworkAvailable() {
    return AppUtils.isConnected(this);
  }

  public void showSnackbar(@StringRes int resourceId) {
    if (!isFinishing()) {
      final ViewGroup parent = findViewById(R.id.parent);
      // Falls back to the window's content view when the layout lacks R.id.parent, and passes 3000
      // as the second argument where BaseActivity passes -1.
      snackbar = CustomSnackbar.make(parent == null ? (ViewGroup) getWindow().getDecorView().findViewById
        (android.R.id.content) : parent, 3000);
      snackbar.setText(getString(resourceId));
      snackbar.show();
    }
  }

  public void dismissSnackbar() {
    if (!isFinishing()) {
      if (snackbar != null) {
        snackbar.dismiss();
        snackbar = null;
      }
    }
  }


  public void showProgressDialog() {
    if (!isFinishing()) {
      // One non-cancelable dialog is created lazily and reused; the isShowing checks keep repeated
      // show and dismiss calls harmless.
      if (progressDialog == null) {
        progressDialog = new ProgressDialog(this, 2131952072);
        progressDialog.setCancelable(false);
      }

      if (!progressDialog.isShowing()) {
        progressDialog.show();
      }
    }
  }

  public void dismissProgressDialog() {
    if (!isFinishing()) {
      if (progressDialog != null) {
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      }
    }
  }


  protected ApiService getApiService() {
    return apiService.get();
  }

  protected SessionManager getConfigManager() {
    return configManager.get();
  }

  protected Picasso getPicasso() {
    return picasso.get();
  }

  public void openArticleById(String id, Type type, Boolean isPush) {
    // Cache-first: a stored detail opens directly, and otherwise it is fetched.
    ArticleDetail articleDetail = getDatabaseManager().getArticleDetail(id);

    if (articleDetail != null) {
      openDetailsActivity(articleDetail, type);
    } else {
      fetchDetailFromNetwork(id, type);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Lets the Batch SDK see intents delivered to an already running instance.
      Batch.onNewIntent(this, intent);
  }
}
