// Stand-in for the Batch push SDK (com.batch.android), which is not served: keeps the settings the app
// gives it; no push service is contacted.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class Batch {

    static Config config;

    public static void setConfig(Config config) {
        Batch.config = config;
    }

    /**
     * This does nothing here, while the Batch SDK reads the intent for push data.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static final class Push {
        static int smallIconResourceId;
        static Uri sound;
        static BatchNotificationInterceptor interceptor;

        public static void setSmallIconResourceId(int id) {
            smallIconResourceId = id;
        }

        public static void setSound(Uri uri) {
            sound = uri;
        }

        public static void setNotificationInterceptor(BatchNotificationInterceptor notificationInterceptor) {
            interceptor = notificationInterceptor;
        }
    }
}
