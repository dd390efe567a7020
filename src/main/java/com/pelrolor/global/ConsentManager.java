/*
 * Wraps the Didomi consent SDK for two jobs. At start, initDidomi initialises the SDK; once it is
 * ready, Crashlytics collection is set from the consent recorded for one Firebase vendor id, and
 * this repeats on every consent change. On a screen, requestConsent waits for readiness plus a
 * delay on the main thread. It shows the consent UI only when Didomi says the status must still be
 * collected and the activity is a FragmentActivity, then notifies the listener. Consent data that
 * is missing or not yet ready counts as no consent.
 */
package com.pelrolor.global;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelrolor.exception.VendorStatusNotFoundException;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.models.CurrentUserStatus;

/**
 * Asks the user's consent through Didomi before a screen loads its players: once Didomi is ready
 * and the delay has passed, the consent notice is set up on the screen when the user status must
 * still be collected, then the listener (if any) is told. At start it initialises Didomi and keeps
 * Crashlytics collection in line with the user's consent.
 */
public class ConsentManager {

    private static final String TAG = "ConsentManager";

    /**
     * Called once the delayed consent step has run, whether or not the notice was shown, so
     * callers can go on loading.
     */
    public interface ConsentListener {
        void onConsentRequested();
    }

    /**
     * The delay counts from readiness, not from this call. The work is posted to the main looper,
     * where the activity's UI can be touched.
     */
    public void requestConsent(Activity activity, ConsentListener listener, long delayMillis) {
        try {
            Didomi.getInstance().onReady(() -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Any Activity that is not a FragmentActivity still gets the listener call, but no
                // notice is shown on it.
                if (Didomi.getInstance().shouldUserStatusBeCollected() && activity instanceof FragmentActivity) {
                    Didomi.getInstance().setupUI((FragmentActivity) activity);
                }
                if (listener != null) {
                    listener.onConsentRequested();
                }
            }, delayMillis));
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable(TAG, "Error while requesting the consent", e);
        }
    }

    /**
     * Runs once when the SDK is ready and again on every consent change. Collection follows the
     * current consent each time.
     */
    private static void updateCrashlyticsState() {
        logCrashlyticsStatus();
        // Applying the state on every change lets a withdrawn consent turn collection off again,
        // not only on.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isCrashlyticsEnabled());
    }

    private static void logCrashlyticsStatus() {
        if (isCrashlyticsEnabled()) {
            AppLogger.logVerbose(TAG, "Crashlytics enabled");
        } else {
            AppLogger.logVerbose(TAG, "Crashlytics disabled");
        }
    }

    /**
     * Defaults to disabled when the SDK is not ready or the vendor is absent from the status.
     */
    private static boolean isCrashlyticsEnabled() {
        try {
            // Example: a vendor that is present and enabled gives true. An SDK that is not ready,
            // or a missing vendor, gives false, so collection stays off.
            return getFirebaseVendorStatus().getEnabled();
        } catch (DidomiNotReadyException | VendorStatusNotFoundException e) {
            return false;
        }
    }

    /**
     * A missing vendor entry becomes a checked exception rather than a null.
     */
    private static io.didomi.sdk.models.CurrentUserStatus.VendorStatus getFirebaseVendorStatus()
            throws VendorStatusNotFoundException, DidomiNotReadyException {
        // Looks up the vendor by its fixed id in the vendor map of the current user status.
        CurrentUserStatus.VendorStatus status =
                Didomi.getInstance().getCurrentUserStatus().getVendors().get("firebasec-remJGenV");
        // A null here means the vendor is absent; isCrashlyticsEnabled turns the resulting
        // exception into false.
        if (status == null) {
            throw new VendorStatusNotFoundException();
        }
        return status;
    }

    /**
     * Any initialisation failure is passed to AppLogger, whose output is disabled, so it leaves no
     * trace.
     */
    public static void initDidomi(Application application) {
        try {
            DidomiInitializeParameters didomiInitializeParameters = new DidomiInitializeParameters(
                    "YOUR_DIDOMI_API_KEY",
                    null,
                    null,
                    null,
                    false,
                    null,
                            "YOUR_DIDOMI_NOTICE_ID"
            );

            // If initialize throws, the catch lets app start-up go on without consent handling or
            // the Crashlytics wiring.
            Didomi.getInstance().initialize(application, didomiInitializeParameters);
            // The ready callback reads the current consent. The change listener is added only
            // after that, so consent is never read before readiness.
            Didomi.getInstance().onReady(() -> onDidomiReady());
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable(TAG,
                                            "Error while initializing the Didomi SDK",
                                            e);
        }
    }

    private static void onDidomiReady() {
        AppLogger.logVerbose(TAG, "The Didomi SDK is ready");
        updateCrashlyticsState();
        // Registered once per ready callback. Each consentChanged event recomputes the state from
        // the full current status, not from the event's contents.
        Didomi.getInstance().addEventListener(new EventListener() {
            @Override
            public void consentChanged(@NonNull ConsentChangedEvent event) {
                updateCrashlyticsState();
            }
        });
    }
}
