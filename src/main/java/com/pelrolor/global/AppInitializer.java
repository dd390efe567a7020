package com.pelrolor.global;

import android.app.Application;

/**
 * Start-up work that nothing else starts: the consent tool (Didomi), which also switches crash
 * reporting by the user's consent.
 */
public class AppInitializer {

    public static void init(Application application) {
        ConsentManager2.initDidomi(application);
    }
}
