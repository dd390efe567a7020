package com.pelrolor.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.model.ArticleDetail;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.di.AppComponent;
import newsserver.NewsServer;

/** Support for the article screens' tests: the stand-in server and waiting for its answers. */
final class ArticleScreens {

    /** The stand-in server of one test class, with the app pointed at it. */
    static final class Server extends ExternalResource {
        NewsServer server;

        @Override
        protected void before() throws IOException {
            server = NewsServer.start(0).useForApp();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    static AppComponent app() {
        return MorandiniApplication.getInstance().getApplicationComponent();
    }

    /** Runs the main looper until the condition holds: the server's answers come from other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Stores the server's article, as the home tabs do, under the given title. */
    static ArticleDetail storeArticle(String nid, String title) throws IOException {
        ArticleDetail article = app().getApiService().fetchDetail(nid).execute().body().getArticleDetail();
        article.setTitle(title);
        app().getDatabaseManager().updateArticleDetail(article);
        return article;
    }
}
