// Stand-in for the Didomi consent SDK (io.didomi.sdk), which is not served: it is ready once initialised,
// asks nothing (no consent notice to show) and reports every vendor as not enabled.
package io.didomi.sdk;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.models.CurrentUserStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Didomi {

    private static final Didomi INSTANCE = new Didomi();

    private boolean ready;
    private final List<EventListener> listeners = new ArrayList<>();

    public static Didomi getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application, DidomiInitializeParameters parameters) {
        ready = true;
    }

    /**
     * A callable passed before initialize is dropped here, whereas the real SDK keeps it and runs
     * it once ready.
     */
    public void onReady(DidomiCallable callable) throws Exception {
        if (ready) {
            callable.call();
        }
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    public CurrentUserStatus getCurrentUserStatus() throws DidomiNotReadyException {
        if (!ready) {
            throw new DidomiNotReadyException();
        }
        return new CurrentUserStatus(new HashMap<>());
    }

    public boolean shouldUserStatusBeCollected() {
        return false;
    }

    public void setupUI(FragmentActivity activity) {
    }

    public void showPreferences(Activity activity) throws DidomiNotReadyException {
        if (!ready) {
            throw new DidomiNotReadyException();
        }
    }
}
