// Stand-in for the Batch push SDK's notification interceptor (com.batch.android), which is not served:
// the SDK hands each push's builder and payload to it before showing the notification.
package com.batch.android;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

public abstract class BatchNotificationInterceptor {

    public NotificationCompat.Builder getPushNotificationCompatBuilder(Context context, NotificationCompat.Builder defaultBuilder,
                                                                      Bundle pushIntentExtras, int notificationId) {
        return defaultBuilder;
    }
}
