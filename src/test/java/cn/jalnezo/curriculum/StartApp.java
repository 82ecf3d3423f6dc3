package cn.jalnezo.curriculum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start, not a test: runs the app under Robolectric with the server stand-in as its
 * proxy, opens the launcher screen (and the screen it hands on to at once), lets it load, and
 * prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Portal.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, intent).setup().get();
            intent = screen.isFinishing() ? shadowOf(screen).getNextStartedActivity() : null;
        }
        long end = System.currentTimeMillis() + 2000;
        Portal.await(() -> System.currentTimeMillis() > end);
        System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
        for (String text : Portal.texts(screen.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
