/*
 * Stand-in for OneSignal's Android SDK 3.x (com.onesignal:OneSignal, not served here): the members
 * the app calls. No push service is reached; an opened notification is handed to the registered
 * NotificationOpenedHandler by handleNotificationOpen, as the SDK does when the user taps one.
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

	public interface NotificationOpenedHandler {
		void notificationOpened(OSNotificationOpenResult result);
	}

	public static class Builder {
		private NotificationOpenedHandler mOpenedHandler;

		public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
			mOpenedHandler = handler;
			return this;
		}

		public void init() {
			sOpenedHandler = mOpenedHandler;
		}
	}

	private static NotificationOpenedHandler sOpenedHandler;
	/** Whether this device takes pushes; no push service is reached here. */
	private static boolean sSubscribed = true;

	public static Builder startInit(Context context) {
		return new Builder();
	}

	public static void setSubscription(boolean enable) {
		sSubscribed = enable;
	}

	/**
	 * A notification carrying the given additional data was opened: the registered handler gets
	 * the open result, with whether the app was in the foreground.
	 */
	public static void handleNotificationOpen(Context context, JSONObject additionalData, boolean isAppInFocus) {
		OSNotificationOpenResult result = new OSNotificationOpenResult();
		result.notification = new OSNotification();
		result.notification.isAppInFocus = isAppInFocus;
		result.notification.payload = new OSNotificationPayload();
		result.notification.payload.additionalData = additionalData;
		if (sOpenedHandler != null) {
			sOpenedHandler.notificationOpened(result);
		}
	}
}
