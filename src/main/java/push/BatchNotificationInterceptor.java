/*
 * Swaps the tap action of Batch's default push notification. The target screen is chosen when the
 * notification is built, from whether the app is in the foreground at that moment.
 */
package push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.pelrolor.global.AppUtils;
import com.pelrolor.ui.activity.PushDialogActivity;
import com.pelrolor.ui.activity.SplashActivity;

/**
 * A tapped push opens PushDialogActivity over the running app, or starts the app from
 * SplashActivity, which passes the push extras on to MainActivity.
 */
public class BatchNotificationInterceptor extends com.batch.android.BatchNotificationInterceptor {

    @Override
    public NotificationCompat.Builder getPushNotificationCompatBuilder(Context context, NotificationCompat.Builder defaultBuilder,
                                                                      Bundle pushIntentExtras, int notificationId) {
        Class<?> screen = AppUtils.isAppInForeground(context, context.getPackageName()) ? PushDialogActivity.class : SplashActivity.class;
        // NEW_TASK is needed because the activity is started from a notification rather than from
        // an activity.
        Intent intent = new Intent(context, screen).putExtras(pushIntentExtras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the notification id as request code keeps each notification's pending intent
        // separate, so FLAG_UPDATE_CURRENT only refreshes the extras of the same notification.
        return defaultBuilder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
