package com.pelrolor.ui.activity;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.model.ArticleDetail;

import org.junit.rules.ExternalResource;

import java.io.IOException;

import app.di.AppComponent;
import newsserver.NewsServer;

/** Support for the article screens' tests: the stand-in server and waiting for its answers. */
public final class ArticleScreens {

    /** The stand-in server of one test class, with the app pointed at it. */
    public static final class Server extends ExternalResource {
        /**
         * Package-visible so a test that points the app at another server can point it back here.
         */
        NewsServer server;

        @Override
        protected void before() throws IOException {
            server = NewsServer.start(0).useForApp();
        }

        @Override
        protected void after() {
            // As a class rule this runs once, after every test of the class.
            server.stop();
        }
    }

    static AppComponent app() {
        return MorandiniApplication.getInstance().getApplicationComponent();
    }

    /** Stores the server's article, as the home tabs do, under the given title. */
    static ArticleDetail storeArticle(String nid, String title) throws IOException {
        // The title is overwritten so a test can tell the stored copy from the server's answer.
        ArticleDetail article = app().getApiService().fetchDetail(nid).execute().body().getArticleDetail();
        article.setTitle(title);
        app().getDatabaseManager().updateArticleDetail(article);
        return article;
    }
}
