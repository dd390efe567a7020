/*
 * Builds a notification through BatchNotificationInterceptor from a payload with a message and an
 * article id, then reads back the intent held in its content PendingIntent. With no running
 * process listed, a tap is expected to start SplashActivity. With the app's process in the
 * foreground, it is expected to open PushDialogActivity.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import org.robolectric.RuntimeEnvironment;

import com.pelrolor.ui.activity.PushDialogActivity;
import com.pelrolor.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BatchNotificationInterceptorTest {

    private Intent tapped(Context context) {
        Bundle payload = new Bundle();
        payload.putString(PushIntentKeys.MESSAGE, "Hello");
        payload.putString(PushIntentKeys.ARTICLE_ID, "1001");
        NotificationCompat.Builder builder = new BatchNotificationInterceptor()
                .getPushNotificationCompatBuilder(context, new NotificationCompat.Builder(context, "news"), payload, 7);
        // getSavedIntent returns the intent the PendingIntent was created with, so the extras can
        // be checked without firing it.
        Intent intent = shadowOf(builder.build().contentIntent).getSavedIntent();
        assertEquals("1001", intent.getStringExtra(PushIntentKeys.ARTICLE_ID));
        assertEquals("Hello", intent.getStringExtra(PushIntentKeys.MESSAGE));
        return intent;
    }

    @Test
    public void aPushOpensTheDialogOverTheAppOrStartsTheAppFromTheSplashScreen() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list stands for the app not running.
        shadowOf(manager).setProcesses(Collections.emptyList());
        assertEquals(SplashActivity.class.getName(), tapped(context).getComponent().getClassName());

        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
        // The entry carries the app's own package name and foreground importance, the case in
        // which the dialog is expected.
        app.processName = context.getPackageName();
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(manager).setProcesses(Collections.singletonList(app));
        assertEquals(PushDialogActivity.class.getName(), tapped(context).getComponent().getClassName());
    }
}
