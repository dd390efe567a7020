/*
 * Drives LoginActivity against the class's shared news server, filling in and submitting the form,
 * then reads the app's SessionManager to see whether a login was stored. A second test checks that
 * the sign-up link starts SignupActivity.
 */
package com.pelrolor.ui.activity;

import static com.pelrolor.ui.activity.ArticleScreens.app;
import static com.pelrolor.ui.OldScreensTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pelrolor.R;
import com.pelrolor.global.SessionManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The class rule starts the server before the first test and stops it after the last, so both
     * tests use one server.
     */
    @ClassRule
    public static final ArticleScreens.Server server = new ArticleScreens.Server();

    /**
     * Each call builds a fresh activity, and the checkbox is clicked once before validating.
     */
    private static LoginActivity logIn(String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_field)).setText("reader@news-portal.example");
        ((EditText) activity.findViewById(R.id.password_field)).setText(password);
        activity.findViewById(R.id.checkbox).performClick();
        activity.findViewById(R.id.validate_button).performClick();
        return activity;
    }

    @Test
    public void savesTheSessionOnlyForTheRightPassword() throws Exception {
        SessionManager session = app().getSessionManager();
        LoginActivity wrong = logIn("guess");
        // The wrong password ends with a snackbar instead of closing the screen, and waiting for
        // it keeps the isLoggedIn check from running before the server answers.
        waitUntil(() -> wrong.findViewById(R.id.snackbar_message) != null);
        assertFalse(session.isLoggedIn());

        LoginActivity right = logIn("secret");
        // The activity finishing is what marks the right password as accepted here.
        waitUntil(right::isFinishing);
        assertEquals(true, session.isLoggedIn());
        assertEquals("reader@news-portal.example", session.getUserName());
        assertEquals("1", session.getSessionType());
    }

    @Test
    public void theSignupLinkOpensTheSignupPage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.create_account_link).performClick();
        Intent signup = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
    }
}
