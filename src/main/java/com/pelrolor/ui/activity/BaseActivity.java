/*
 * Base screen that injects shared services, animates screen changes and opens article details by
 * id. openArticleById tries the local database first and opens DetailsActivity on a hit. On a miss
 * it shows a blocking progress dialog and enqueues a Retrofit request, and a 200 result is saved
 * on a worker thread and then opened on the UI thread. Errors show in a snackbar held in one
 * field, which any touch-down dismisses.
 */
package com.pelrolor.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.batch.android.Batch;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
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
import java.util.concurrent.Callable;

import javax.inject.Inject;

import api.ApiService;

import widget.CustomSnackbar;
import widget.ProgressDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {

  private static final String logTag = "BaseActivity";

  /**
   * Each Lazy builds its service on the first get() call; the fields stay null until onCreate runs
   * the injection.
   */
  @Inject Lazy<Picasso> picasso;
  @Inject Lazy<ApiService> apiService;
  @Inject Lazy<SessionManager> configManager;
  @Inject Lazy<AppConfig> appStateManager;
  @Inject Lazy<DatabaseManager> databaseManager;

  /**
   * Holds only the most recently shown snackbar, which dismissSnackbar clears.
   */
  private CustomSnackbar snackbar;
  private ProgressDialog progressDialog;

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {

    // Every new gesture starts with ACTION_DOWN, so tapping anywhere hides a visible snackbar
    // before the event reaches the views.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      dismissSnackbar();
    }

    try {
      return super.dispatchTouchEvent(ev);
    } catch (Exception e) {
      // dispatching may throw; report it instead of crashing
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    return false;
  }

  public void openArticleById(String id, Type type, Boolean isPush) {
    // Cache-first: a stored detail opens with no network request, and a null result falls through
    // to fetchDetailFromNetwork.
    ArticleDetail articleDetail = getDatabaseManager().getArticleDetail(id);

    if (articleDetail != null) {
      openDetailsActivity(articleDetail, type);
    } else {
      fetchDetailFromNetwork(id, type);
    }
  }

  protected void openDetailsActivity(ArticleDetail articleDetail, Type type) {

    if (articleDetail == null) {
      return;
    }

    Intent intent = new Intent(this, DetailsActivity.class);
    // Only the nid and the type travel in the intent, under these exact keys; request code 1 is
    // also used by openActivityForResult.
    intent.putExtra("details_id", articleDetail.getNid());
    intent.putExtra("TYPE_ARTICLE", type);
    startActivityForResult(intent, 1);
  }

  public void openActivity(Class<?> activity) {
    Intent intent = new Intent(this, activity);
    startActivity(intent);
  }

  public void openActivityForResult(Class<?> activity) {
    Intent intent = new Intent(this, activity);
    startActivityForResult(intent, 1);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MorandiniApplication.getInstance().getApplicationComponent().inject(this);

    // These three screens open with no animation (0, 0); all others use the given pair of
    // animation resources.
    if (this instanceof ShareActivity ||
      this instanceof ReportActivity ||
      this instanceof PushDialogActivity) {
      overridePendingTransition(0, 0);
    } else {
      overridePendingTransition(2130772028, 2130772029);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (this instanceof ShareActivity ||
      this instanceof ReportActivity ||
      this instanceof PushDialogActivity) {
      overridePendingTransition(0, 0);
    } else {
      overridePendingTransition(2130772027, 2130772030);
    }
  }

  @Override
  protected void onDestroy() {
    dismissProgressDialog();
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      Batch.onNewIntent(this, intent);
  }

  protected void fetchDetailFromNetwork(String nid, Type type) {

    if (!isNetworkAvailable()) {
      showNoNetworkError();
      return;
    }

    showProgressDialog();

    // enqueue runs the request asynchronously; both callback paths below hide the dialog before
    // they handle the result.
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

  private void handleDetailResponse(Response<Detail> response, Type type) {
    // Only HTTP 200 counts as success; any other code, such as 404 or 500, shows the same string
    // resource as a non-network failure.
    if (response.code() == 200) {
      Detail body = response.body();
      ArticleDetail articleDetail = body != null ? body.getArticleDetail() : null;
      if (articleDetail != null) {
        // The requested type is stamped on the detail before saving; a 200 with a null body or
        // detail opens nothing.
        articleDetail.setType(type);
      }
      openDetailInBackground(articleDetail, type);
    } else {
      showSnackbar(2131886387);
    }
  }

  private void openDetailInBackground(ArticleDetail detail, Type type) {
    if (null != detail) {
      // The database write runs on a new thread, off the main thread; a null detail is dropped
      // here.
      new Thread(() -> saveDetailAndOpen(detail, type)).start();
    }
  }

  private void saveDetailAndOpen(ArticleDetail article, Type type) {
    getDatabaseManager().updateArticleDetail(article);
    // The save finishes before the activity starts, and the start is posted back to the UI thread
    // because it works on the activity.
    this.runOnUiThread(() -> openDetailsOnUi(article, type));
  }

  private void openDetailsOnUi(ArticleDetail articleDetail, Type type) {
    openDetailsActivity(articleDetail, type);
  }

  public void handleFetchFailure(Call<?> call, Throwable t) {

    if (call.isCanceled()) {
      return;
    }

    // An IOException, such as a timeout or lost connection, shows the same resource as
    // showNoNetworkError; any other throwable shows the one used for non-200 codes.
    if (t instanceof IOException) {
      showSnackbar(2131886385);
    } else {
      showSnackbar(2131886387);
    }
  }

  protected ApiService getApiService() {
    return apiService.get();
  }

  protected DatabaseManager getDatabaseManager() {
    return databaseManager.get();
  }

  protected SessionManager getConfigManager() {
    return configManager.get();
  }

  public boolean isNetworkAvailable() {
    return AppUtils.isConnected(this);
  }

  public void showNoNetworkError() {
    showSnackbar(2131886385);
  }

  public void showSnackbar(@StringRes int resourceId) {
    if (!isFinishing()) {
      // Anchors in the layout's R.id.parent view when the screen has one, else in the window's
      // content view; each call replaces the stored reference.
      final ViewGroup parent = findViewById(R.id.parent);
      snackbar = CustomSnackbar.make(parent == null ? (ViewGroup) getWindow().getDecorView().findViewById
        (android.R.id.content) : parent, -1);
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
      // Created once and reused; it is non-cancelable so a back press cannot dismiss it while a
      // request runs.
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

  protected void hideKeyboard() {
    try {
      InputMethodManager inputManager = (InputMethodManager) getSystemService
        (INPUT_METHOD_SERVICE);
      // getCurrentFocus returns null when nothing has focus, and the resulting
      // NullPointerException is caught and logged like any other failure.
      inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    } catch (Exception e) {
      AppLogger.log(logTag, "Could not hide keyboard, window unreachable. " + e);
    }
  }

  public void showMessageDialog(int message, int okButton, final boolean closeAfter,
                                   final Callable<Void> action) {
    if (!isFinishing()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // closeAfter decides whether back or an outside tap can dismiss the dialog; the positive
      // button runs action, if one is given, and only logs its exceptions.
      builder.setMessage(message)
        .setCancelable(closeAfter)
        .setPositiveButton(okButton, new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int id) {
            if (action != null) {
              try {
                action.call();
              } catch (Exception e) {
                AppLogger.log(logTag, "Error handling action for message: " + message);
              }
            }
          }
        });
      builder.show();
    }
  }
}
