package com.zalsabex.android.client.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StartApp;
import com.zalsabex.android.client.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Job 1: the launcher opens MainActivity with its four tabs and the home tab selected. */
    @Test
    public void launcherShowsFourTabsWithHomeSelected() throws Exception {
        Activity activity = StartApp.launch();
        assertTrue(activity instanceof MainActivity);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_home)).isChecked());
        String screen = Screen.dump(activity.getWindow().getDecorView());
        for (int id : new int[] {R.id.rb_home, R.id.rb_discuss, R.id.rb_course, R.id.rb_mine}) {
            assertTrue(screen.contains(((RadioButton) activity.findViewById(id)).getText()));
        }
        assertTrue(((MainActivity) activity).getSupportFragmentManager().findFragmentByTag("home").isVisible());
    }
}
