/*
 * Stand-in for OneSignal 3.x OSNotificationOpenResult (com.onesignal:OneSignal, not served here):
 * what a NotificationOpenedHandler receives.
 */
package com.onesignal;

public class OSNotificationOpenResult {
	public OSNotification notification;
}
