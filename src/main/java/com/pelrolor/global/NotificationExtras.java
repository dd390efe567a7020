/*
 * Two public static String fields; neither is final, so callers may reassign them.
 */
package com.pelrolor.global;

public class NotificationExtras {

   public static String pushOpenArticleKey =  "push_open_article";
   public static String DAILYMOTION_URL = "dailymotion";
}
