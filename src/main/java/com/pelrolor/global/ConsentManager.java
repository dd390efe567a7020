package com.pelrolor.global;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.Didomi;

/**
 * Asks the user's consent through Didomi before a screen loads its players: once Didomi is ready
 * and the delay has passed, the consent notice is set up on the screen when the user status must
 * still be collected, then the listener (if any) is told.
 */
public class ConsentManager {

    private static final String TAG = "ConsentManager";

    public interface ConsentListener {
        void onConsentRequested();
    }

    public void requestConsent(Activity activity, ConsentListener listener, long delayMillis) {
        try {
            // The delay counts from Didomi being ready, and the step runs on the main thread.
            Didomi.getInstance().onReady(() -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Only a FragmentActivity can host the notice; otherwise it is skipped.
                if (Didomi.getInstance().shouldUserStatusBeCollected() && activity instanceof FragmentActivity) {
                    Didomi.getInstance().setupUI((FragmentActivity) activity);
                }
                // Told whether or not the notice was shown.
                if (listener != null) {
                    listener.onConsentRequested();
                }
            }, delayMillis));
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable(TAG, "Error while requesting the consent", e);
        }
    }
}
