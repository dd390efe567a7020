package com.pelrolor.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pelrolor.R;
import com.pelrolor.global.AppUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Launcher: stores the home content (breaking news, focus, special edition and the article list)
 * that the home tabs read from the database, then opens MainActivity with the push extras it was
 * started with. Without network, MainActivity opens on what the database already holds.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Read and set by MorandiniApplication: when true, the next return to the foreground does not
     * reopen this screen.
     */
    public static boolean launchedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);

        // zip waits for both responses. The combiner runs on the io thread, so the database writes
        // stay off the main thread, and both are stored before success is checked.
        Observable.zip(getApiService().getHome(), getApiService().getFullArticles(), (home, articles) -> {
            AppUtils.updateFullArticles(getDatabaseManager(), articles, true);
            AppUtils.updateBreakingNews(getDatabaseManager(), home);
            return home.isSuccessful() && articles.isSuccessful();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::openMain, error -> openMain(false));
    }

    private void openMain(boolean newContent) {
        Intent intent = new Intent(this, MainActivity.class);
        // Copies the push extras on, so MainActivity can open the pushed article.
        intent.putExtras(getIntent());
        intent.putExtra("key_new_content", newContent);
        // An existing MainActivity in the task is brought back and gets onNewIntent instead of a
        // second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Back does not return to the splash.
        finish();
    }
}
