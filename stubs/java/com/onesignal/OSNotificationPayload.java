/*
 * Stand-in for OneSignal 3.x OSNotificationPayload (com.onesignal:OneSignal, not served here): the
 * data sent with a notification.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
	public JSONObject additionalData;
}
