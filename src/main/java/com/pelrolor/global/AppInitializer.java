/*
 * Runs start-up work on the Application. ConsentManager.initDidomi sets up the consent SDK and its
 * Crashlytics wiring. OneSignal is then started with a JMMNotificationOpenedHandler that receives
 * opened notifications.
 */
package com.pelrolor.global;

import android.app.Application;

import com.onesignal.OneSignal;
import com.pelrolor.push.JMMNotificationOpenedHandler;

/**
 * Start-up work that nothing else starts: the consent tool (Didomi), which also switches crash
 * reporting by the user's consent, and the handler of opened OneSignal pushes (older screens).
 */
public class AppInitializer {

    public static void init(Application application) {
        ConsentManager.initDidomi(application);
        OneSignal.startInit(application).setNotificationOpenedHandler(new JMMNotificationOpenedHandler(application)).init();
    }
}
