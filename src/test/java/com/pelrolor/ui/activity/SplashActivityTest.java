/*
 * Starts SplashActivity from the launcher intent and waits for it to hand over to MainActivity,
 * with the server up, down, or with a push article in the launch intent. The key_new_content extra
 * tells whether content was fetched. MainActivity is then built from that intent, so the tests can
 * check the home tab's texts or the opening of the push article.
 */
package com.pelrolor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import newsserver.AppRun;
import newsserver.NewsServer;
import push.PushIntentKeys;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private NewsServer server;

    @After
    public void stopServer() {
        // Tests that stop the server themselves clear this field, so the null check avoids
        // stopping it a second time.
        if (server != null) server.stop();
    }

    private Intent launch() throws InterruptedException {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelrolor");
        // First confirms that the manifest makes SplashActivity the package's launch entry.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Waits for the splash to start its next activity, which must be MainActivity.
        Intent next = AppRun.awaitStartedActivity(5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void startStoresTheHomeContentAndShowsItOnTheHomeTab() throws Exception {
        server = NewsServer.start(0).useForApp();
        Intent main = launch();
        assertTrue(main.getBooleanExtra("key_new_content", false));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AppRun.settle(500);
        List<String> texts = AppRun.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Le gouvernement présente son budget"));
        assertTrue(texts.toString(), texts.contains("Alerte : le président du groupe démissionne"));
    }

    @Test
    public void startWithTheServerDownStillOpensMainActivity() throws Exception {
        server = NewsServer.start(0).useForApp();
        // Starting and then stopping the server leaves the app set to a server that no longer
        // answers.
        server.stop();
        server = null;
        Intent main = launch();
        assertFalse(main.getBooleanExtra("key_new_content", true));
        Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    @Test
    public void aPushArticleIsOpenedByMainActivityFromTheStoredContent() throws Exception {
        server = NewsServer.start(0).useForApp();
        Intent launcher = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(PushIntentKeys.ARTICLE_ID, "1001").putExtra(PushIntentKeys.TYPE, "0");
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        Intent main = AppRun.awaitStartedActivity(5000);
        // The server is stopped before MainActivity is built, so opening article 1001 has to rely
        // on content stored during the splash.
        server.stop();
        server = null;

        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent details = AppRun.awaitStartedActivity(1000);
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1001", details.getStringExtra("details_id"));
    }
}
