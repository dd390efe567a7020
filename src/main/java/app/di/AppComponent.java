/*
 * Dagger component built from AppModule, one instance per @Singleton binding: it exposes the
 * shared API client, database manager, config, Picasso and session manager, and fills the injected
 * fields of the base activities and fragments.
 */
package app.di;

import com.pelrolor.db.DatabaseManager;
import com.pelrolor.global.AppConfig;
import com.pelrolor.global.SessionManager;
import com.pelrolor.ui.activity.BaseActivity;
import com.pelrolor.ui.activity.BaseYoutubeActivity;
import com.pelrolor.ui.fragment.BaseFragment;
import com.squareup.picasso.Picasso;

import javax.inject.Singleton;

import api.ApiService;
import dagger.Component;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    ApiService getApiService();

    DatabaseManager getDatabaseManager();

    AppConfig getGlobalConfig();

    Picasso getPicasso();

    SessionManager getSessionManager();

    void inject(BaseActivity activity);

    void inject(BaseYoutubeActivity activity);

    void injectBaseFragment(BaseFragment fragment);
}
