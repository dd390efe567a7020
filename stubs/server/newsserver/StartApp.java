package newsserver;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (mvn -B -o test -Dtest=StartApp): starts the stand-in news server,
 * opens the app from its application class and its launcher screen, follows the screens it opens
 * and prints the texts of the screen it reaches, with a PNG of it in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsServer server = NewsServer.start(0).useForApp();
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            assertNotNull("no launcher screen", intent);
            Activity screen = null;
            while (intent != null) {
                System.out.println("opening " + intent.getComponent().getClassName());
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                intent = AppRun.awaitStartedActivity(5000);
            }
            AppRun.settle(1500);
            View root = screen.getWindow().getDecorView();
            System.out.println("screen reached: " + screen.getClass().getName());
            for (String text : AppRun.texts(root)) System.out.println("  " + text);
            System.out.println("picture: " + AppRun.screenshot(root, new File("target/screens/" + screen.getClass().getSimpleName() + ".png")));
        } finally {
            server.stop();
        }
    }
}
