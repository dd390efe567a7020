/*
 * Stand-in for OneSignal 3.x OSNotification (com.onesignal:OneSignal, not served here): the opened
 * notification.
 */
package com.onesignal;

public class OSNotification {
	public boolean isAppInFocus;
	public OSNotificationPayload payload;
}
