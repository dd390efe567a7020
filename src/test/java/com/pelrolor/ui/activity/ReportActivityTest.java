/*
 * Checks that ReportActivity sends a comment report to the server and returns RESULT_OK with a
 * string resource id for the outcome. The reports in the test share the class's server, so their
 * order matters.
 */
package com.pelrolor.ui.activity;

import static com.pelrolor.ui.activity.ArticleScreens.app;
import static com.pelrolor.ui.OldScreensTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelrolor.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @ClassRule
    public static final ArticleScreens.Server server = new ArticleScreens.Server();

    /** Reports the comment and returns the message the caller is given. */
    private static int report(String commentId) throws Exception {
        // Each call builds a new activity for the given comment id, confirms, and waits for it to
        // finish.
        Intent intent = new Intent().setClassName("com.pelrolor", ReportActivity.class.getName()).putExtra("KEY_COMMENT_ID", commentId);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        activity.findViewById(R.id.push_valid).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A missing extra gives 0, which is never a valid resource id, so the assertion fails.
        return shadowOf(activity).getResultIntent().getIntExtra("report_result_string_res", 0);
    }

    @Test
    public void returnsTheServersAnswerToTheCaller() throws Exception {
        // A session token is saved before any report is made.
        app().getSessionManager().saveToken("tok-reader-1");
        // The first report of 501 is expected to be saved, a second report of the same id to be
        // already posted, and the unknown id 999 to give an error.
        assertEquals(R.string.c_report_saved, report("501"));
        assertEquals(R.string.c_report_already_posted, report("501"));
        assertEquals(R.string.c_report_error, report("999"));
    }
}
