package com.zalsabex.android.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.zalsabex.android.client.Details;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StartApp;
import com.zalsabex.android.client.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * The launcher opens Home; the tabs swap the fragments; Mine asks for a login and backing out returns
     * to the tab before; one back press shows the exit toast, a second within a second exits.
     */
    @Test
    public void tabsSwitchAndMineNeedsLoginAndBackTwiceExits() throws Exception {
        Details.login(null);
        MainActivity activity = (MainActivity) StartApp.launch();
        assertShown(activity, "home");
        activity.findViewById(R.id.rb_discuss).performClick();
        assertShown(activity, "discuss");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_discuss_tab).getVisibility());
        activity.findViewById(R.id.rb_course).performClick();
        assertShown(activity, "course");

        activity.findViewById(R.id.rb_mine).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_course)).isChecked());
        assertShown(activity, "course");
        Details.login("1");
        activity.findViewById(R.id.rb_mine).performClick();
        assertShown(activity, "mine");
        // the user's details load (action 21), so that their reply lands in this test and stores no login in the next
        Screen.waitFor(() -> activity.findViewById(R.id.mine_username) != null
                && "Demo".equals(Screen.text(activity, R.id.mine_username)));

        pressBack(activity);
        assertEquals(activity.getString(R.string.exit_detain), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /** A logged-in start shows the course dot (action 80) and resets the user's closed ads (action 43). */
    @Test
    public void loggedInStartShowsCourseDotAndResetsAds() {
        StubServer.reset();
        StubServer.api(34, "{\"id\":\"1\",\"type\":\"2\",\"uid\":\"1\"}");
        assertTrue(StubServer.api(33, "{\"pid\":\"1\",\"uid\":\"1\"}").contains("\"show\": 0"));
        Details.login("1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.waitFor(() -> activity.findViewById(R.id.reddot_course).getVisibility() == View.VISIBLE);
        Screen.waitFor(() -> StubServer.api(33, "{\"pid\":\"1\",\"uid\":\"1\"}").contains("\"show\": 1"));
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void assertShown(MainActivity activity, String tag) {
        for (String t : activity.getAllFragmentTags()) {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(t);
            assertTrue(t, t.equals(tag) ? f != null && f.isVisible() : f == null || f.isHidden());
        }
    }

    /** Drags the pager left by more than half a page, as a finger would. */
    public static void swipeLeft(ViewPager pager) {
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        settle(pager);
    }

    /** Runs the clock and draws two frames, so that a pager's scroll ends. */
    public static void settle(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = view.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        root.draw(canvas);
        root.draw(canvas);
        Screen.waitFor(() -> true);
    }
}
