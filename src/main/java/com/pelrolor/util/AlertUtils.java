/*
 * Constant intent extra keys and a mode code, held in a final class with no instance members.
 */
package com.pelrolor.util;

public final class AlertUtils {
	public static final String EXTRA_NOTIFICATION_ITEM_ID = "com.pelrolor.service.extra_notification_item_id";
	public static final String EXTRA_MODE = "notification_mode";
	public static final int MODE_LAUNCH_NOTIFICATION = 500001;
}
