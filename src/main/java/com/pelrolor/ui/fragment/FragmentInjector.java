/*
 * A members injector for BaseFragment. Each static method assigns one lazy dependency to the
 * matching package-private field, which is why the class sits in the same package. injectMembers
 * itself assigns nothing, so a caller that needs the fields filled has to call the static
 * injectors one by one.
 */
package com.pelrolor.ui.fragment;

import com.pelrolor.db.DatabaseManager;
import com.pelrolor.global.AppConfig;
import com.pelrolor.global.SessionManager;
import com.squareup.picasso.Picasso;

import dagger.Lazy;
import dagger.MembersInjector;

import api.ApiService;

public final class FragmentInjector implements MembersInjector<BaseFragment>
{
    @Override
    public void injectMembers(BaseFragment instance)
    {
    }

    public static void injectDatabaseManager(BaseFragment instance, Lazy<DatabaseManager> databaseManager)
    {
        instance.databaseManager = databaseManager;
    }

    public static void injectPresenter(BaseFragment instance, Lazy<ApiService> presenter)
    {
        instance.presenter = presenter;
    }

    public static void injectApiManager(BaseFragment instance, Lazy<SessionManager> apiManager)
    {
        instance.apiManager = apiManager;
    }

    public static void injectArticleStore(BaseFragment instance, Lazy<AppConfig> articleStore)
    {
        instance.articleStore = articleStore;
    }

    public static void injectPicasso(BaseFragment instance, Lazy<Picasso> picasso)
    {
        instance.picasso = picasso;
    }
}
