/*
 * Turns a tapped push notification into an activity launch. The opened handler picks the target
 * screen from whether the app was in focus, copies the payload's "id" value into intent extras
 * through setIntentExtrasFromData, then starts the activity from the context given at
 * construction.
 */
package com.pelrolor.push;

import android.content.Context;
import android.content.Intent;

import com.pelrolor.ui.SplashScreenActivity;
import com.pelrolor.ui.phone.FeedListActivity;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class JMMNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    private final static String ATTRIBUTE_FEED_ID = "id";
    /**
     * Context kept from construction and used only to start the chosen activity.
     */
    private Context context;

    public JMMNotificationOpenedHandler(Context context) {
        this.context = context;
    }

    /**
     * this will be called when a notification is opened
     */
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject data = result.notification.payload.additionalData;
        Intent intent;

        if (result.notification.isAppInFocus) {
            intent = new Intent(context, FeedListActivity.class);
            intent = setIntentExtrasFromData(intent, data);
            // NEW_TASK is set in both branches because the stored context need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else{
            intent = new Intent(context, SplashScreenActivity.class);
            intent = setIntentExtrasFromData(intent,data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        context.startActivity(intent);
    }

    private Intent setIntentExtrasFromData(Intent intent, JSONObject data){
        String feed_id=null;
        if(data != null && intent != null) {
            // optString with a null fallback yields null when the key is absent, so a payload
            // without "id" leaves the intent unchanged, as does a null payload.
            feed_id = data.optString(ATTRIBUTE_FEED_ID, null);
            if (feed_id != null) {
                intent.putExtra("notification_mode",
                        500001);
                intent.putExtra("com.pelrolor.service.extra_notification_item_id",
                        feed_id);
            }
        }
        return intent;
    }
}
