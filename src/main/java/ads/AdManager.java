package ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells its listener when the app as a whole moves to the background (last screen stopped) and
 * when it comes back to the foreground (a screen started after that); the app's first start and a
 * screen recreated for a configuration change are neither.
 */
public class AdManager implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private Listener listener;
    private int started;
    private boolean inBackground;

    /**
     * Events are only heard after this registration; screens already started are not counted.
     */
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
        // Counts every start; only the first screen started while none is, after a background
        // event, reports foreground, so the app's first start reports nothing.
        if (started++ == 0 && inBackground) {
            inBackground = false;
            if (listener != null) listener.onBecameForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When the last screen stops for a configuration change, inBackground stays false, so its
        // restart is no foreground event.
        if (--started == 0 && !activity.isChangingConfigurations()) {
            inBackground = true;
            if (listener != null) listener.onBecameBackground();
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
