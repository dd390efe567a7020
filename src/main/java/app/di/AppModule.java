/*
 * Dagger module that turns the application object into app-wide singletons: a database manager, an
 * app config, a session manager, a Picasso instance and a Retrofit-backed ApiService. The API
 * client reads its base URL from the API_URL system property and otherwise uses the built-in host.
 * It runs its callbacks on the main thread and chooses XML or JSON parsing for each response type.
 */
package app.di;

import android.os.Handler;
import android.os.Looper;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.db.DatabaseManager;
import com.pelrolor.global.AppConfig;
import com.pelrolor.global.SessionManager;
import com.squareup.picasso.Picasso;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.inject.Singleton;

import api.ApiService;
import dagger.Module;
import dagger.Provides;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

@Module
public class AppModule {

    /** Setting for the API host; tests and the start command point it at the stand-in server. */
    public static final String API_URL = "pelrolor.api.url";

    /**
     * Handed as the Context to every provider below; it is set once, by the constructor.
     */
    private final MorandiniApplication application;

    public AppModule(MorandiniApplication application) {
        this.application = application;
    }

    @Provides
    @Singleton
    ApiService provideApiService() {
        // Callbacks are posted through a Handler on the main looper, so they run on the UI thread.
        // The RxJava call adapter lets ApiService methods return Observables.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(API_URL, "https://www.news-portal.example/"))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(new XmlOrJsonConverterFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    @Provides
    @Singleton
    DatabaseManager provideDatabaseManager() {
        return new DatabaseManager(application);
    }

    @Provides
    @Singleton
    AppConfig provideAppConfig() {
        return new AppConfig(application);
    }

    @Provides
    @Singleton
    Picasso providePicasso() {
        return Picasso.with(application);
    }

    @Provides
    @Singleton
    SessionManager provideSessionManager() {
        return new SessionManager(application);
    }

    /** Simple XML for the classes it maps (annotated with @Root), Gson for the others. */
    static class XmlOrJsonConverterFactory extends Converter.Factory {
        /**
         * Non-strict Simple XML skips elements that the mapped class does not declare, instead of
         * failing the parse.
         */
        private final Converter.Factory xml = SimpleXmlConverterFactory.createNonStrict();
        private final Converter.Factory json = GsonConverterFactory.create();

        private Converter.Factory pick(Type type) {
            // Only a raw Class that carries @Root goes to XML. A parameterized type such as a List
            // of annotated elements is not a Class, so it goes to Gson even when its element class
            // carries @Root.
            return type instanceof Class && ((Class<?>) type).isAnnotationPresent(org.simpleframework.xml.Root.class) ? xml : json;
        }

        /**
         * Only response bodies are routed here; this factory offers no converter for request
         * bodies.
         */
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return pick(type).responseBodyConverter(type, annotations, retrofit);
        }
    }
}
