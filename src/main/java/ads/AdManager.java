package ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells its listener when the app as a whole moves to the foreground (first screen started) or to
 * the background (last screen stopped); a screen recreated for a configuration change is neither.
 */
public class AdManager implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private Listener listener;
    private int started;
    private boolean changingConfigurations;

    public static AdManager init(Application application) {
        AdManager manager = new AdManager();
        application.registerActivityLifecycleCallbacks(manager);
        return manager;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0 && !changingConfigurations && listener != null) {
            listener.onBecameForeground();
        }
        changingConfigurations = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        changingConfigurations = activity.isChangingConfigurations();
        if (--started == 0 && !changingConfigurations && listener != null) {
            listener.onBecameBackground();
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
