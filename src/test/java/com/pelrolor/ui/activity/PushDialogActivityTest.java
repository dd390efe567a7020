/*
 * Opens PushDialogActivity with the extras a push carries and checks the message shown. After the
 * user confirms, the article must be fetched, stored in the database and opened in
 * DetailsActivity.
 */
package com.pelrolor.ui.activity;

import static com.pelrolor.ui.activity.ArticleScreens.app;
import static com.pelrolor.ui.OldScreensTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pelrolor.R;
import com.pelrolor.model.BaseArticle;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import push.PushIntentKeys;

@RunWith(RobolectricTestRunner.class)
public class PushDialogActivityTest {

    @ClassRule
    public static final ArticleScreens.Server server = new ArticleScreens.Server();

    @Test
    public void showsTheMessageAndOpensItsArticleFetchedAndStored() throws Exception {
        // The message holds HTML bold tags, and the assertion below expects them gone from the
        // displayed text.
        Intent push = new Intent().setClassName("com.pelrolor", PushDialogActivity.class.getName())
                .putExtra(PushIntentKeys.MESSAGE, "<b>Alerte</b> : démission")
                .putExtra(PushIntentKeys.ARTICLE_ID, "1012")
                .putExtra(PushIntentKeys.TYPE, "0");
        PushDialogActivity activity = Robolectric.buildActivity(PushDialogActivity.class, push).setup().get();
        assertEquals("Alerte : démission", ((TextView) activity.findViewById(R.id.message_value)).getText().toString());
        // Nothing is stored before the confirmation, so the later lookup shows that the click
        // caused the fetch and the store.
        assertNull(app().getDatabaseManager().getArticleDetail("1012"));

        activity.findViewById(R.id.push_valid).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // A one-element array lets the lambda hand back the intent it found, since a lambda can
        // only capture effectively final locals.
        Intent[] details = new Intent[1];
        // The dialog closes at once: the app's return from the background may start its splash first.
        waitUntil(() -> (details[0] = shadow.getNextStartedActivity()) != null
                && details[0].getComponent().getClassName().equals(DetailsActivity.class.getName()));
        assertEquals("1012", details[0].getStringExtra("details_id"));
        // Push type "0" is expected to open the article as BLOG.
        assertEquals(BaseArticle.Type.BLOG, details[0].getSerializableExtra("TYPE_ARTICLE"));
        assertEquals("1012", app().getDatabaseManager().getArticleDetail("1012").getNid());
    }
}
