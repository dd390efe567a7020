/*
 * Checks what the app does when a screen goes to the background and comes back. It reopens
 * SplashActivity in a new task, except when the return is from the TV screen, where nothing starts
 * and both launch flags are left false.
 */
package com.pelrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.pelrolor.ui.activity.SplashActivity;
import com.pelrolor.ui.fragment.TvProgramFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MorandiniApplicationTest {

    /** A screen goes to the background and comes back. */
    private Intent backAndForth(boolean fromTvScreen) {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // Set before the screen is backgrounded, so the return is seen as coming from the TV
        // screen or not.
        TvProgramFragment.tvActivityLaunched = fromTvScreen;
        screen.pause().stop();
        screen.restart().start().resume();
        // Null when the return started no activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void returningToTheForegroundReopensTheSplashScreen() {
        Intent next = backAndForth(false);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Masks the flags so only the NEW_TASK bit is compared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void returningFromTheTvScreenDoesNotReopenIt() {
        assertNull(backAndForth(true));
        assertFalse(SplashActivity.launchedOnce);
        assertFalse(TvProgramFragment.tvActivityLaunched);
    }
}
