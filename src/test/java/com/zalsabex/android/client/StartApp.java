package com.zalsabex.android.client;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The program's start: the stub server, then the app in Robolectric (its host), from the manifest's
 * launcher activity through SkinApplication, printing what the screen shows (a tall phone screen, so that
 * the whole home page is shown).
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1100dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity activity = launch();
        Screen.waitFor(() -> Screen.shows(activity.getWindow().getDecorView(), "病例"));
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        System.out.println(Screen.dump(activity.getWindow().getDecorView()));
    }

    /** Starts the activity that the manifest names as the launcher. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
