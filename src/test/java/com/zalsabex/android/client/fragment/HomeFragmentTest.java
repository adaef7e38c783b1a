/*
 * Checks the home tab of the main activity against the stub server. It covers the focus pager and
 * the case and course groups from action 1, where each of their items leads, and a pull to refresh
 * drawn as raw touch events. It also checks the rules between network, error page and the on-disk
 * home cache. Pages of the looping pager are found by swiping until their title is laid out, and
 * every tap is followed by a check of the next started intent.
 */
package com.zalsabex.android.client.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalsabex.android.client.Details;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.activity.CourseDetailActivity;
import com.zalsabex.android.client.activity.DiscussDetailActivity;
import com.zalsabex.android.client.activity.MainActivity;
import com.zalsabex.android.client.activity.MainActivityTest;
import com.zalsabex.android.client.activity.WebViewActivity;
import com.zalsabex.android.client.utils.FileUtils;
import com.zalsabex.android.client.view.IndicatorView;
import com.zalsabex.android.client.view.LoopViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The h2000dp qualifier gives a tall screen, so more rows of the home list are laid out for Screen
 * to find.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeFragmentTest {

    /**
     * A home reply that holds only one case, titled Cached case. Written over the cache file, it
     * shows whether the cache or the network fills the page.
     */
    private static final String CACHED = "{\"Code\":1,\"Result\":{\"one\":[],\"two\":[{\"title\":\"Cached case\"}],\"three\":[]}}";

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Action 1 fills the focus header and both groups; each item opens what it names; a pull reloads. */
    @Test
    public void homeShowsFocusAndGroupsAndOpensTheirTargets() {
        Details.login("1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = homeView(activity);
        Screen.waitFor(() -> Screen.shows(home, "Chest pain at night"));
        // The indicator has one dot per focus page, four here, matching the four pages tapped
        // below.
        assertEquals(4, ((IndicatorView) home.findViewById(R.id.home_indicator)).getCount());
        LoopViewPager<?> pager = (LoopViewPager<?>) Screen.find(home, v -> v instanceof LoopViewPager);

        clickPage(pager, "Case of the week: chest pain at night");
        assertStarted(activity, DiscussDetailActivity.class, "id", "1");
        clickPage(pager, "How discussions work");
        Intent web = assertStarted(activity, WebViewActivity.class, "title", "How discussions work");
        assertTrue(web.getStringExtra("content").endsWith("/page/info/f2"));
        clickPage(pager, "Heart month: events near you");
        // This page starts a plain view intent with its link instead of a screen of the app.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/heart-month", browser.getDataString());
        clickPage(pager, "New course: reading an ECG");
        // Group items are tapped through the parent, or grandparent, of their title view, so the
        // tap lands on the whole row rather than on the text.
        assertStarted(activity, CourseDetailActivity.class, "id", "201");

        ((View) withText(home, "Shortness of breath after a flight").getParent()).performClick();
        assertStarted(activity, DiscussDetailActivity.class, "id", "2");
        ((View) withText(home, "Heart failure in practice").getParent().getParent()).performClick();
        assertStarted(activity, CourseDetailActivity.class, "id", "202");

        // pull to refresh: the list dragged down from its top reloads the page
        PagerAdapter before = pager.getAdapter();
        View list = home.findViewById(R.id.home_listview);
        // The drag goes down at y 300 and moves in 12 steps of 60 pixels, 10 ms apart, to y 1020,
        // then lifts there: 720 pixels in all, enough to start a refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 12; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 + i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 1020, 0));
        // The refreshing text shows as soon as the finger lifts.
        assertTrue(Screen.shows(home, "正在刷新…"));
        // The refresh is done when the pager has a new adapter and the refreshing text is gone.
        Screen.waitFor(() -> pager.getAdapter() != before && !Screen.shows(home, "正在刷新…"));

        ((View) withText(home, activity.getString(R.string.classic_course)).getParent()).performClick();
        // The classic-course header switches the main activity to the course tab.
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_course)).isChecked());
    }

    /**
     * Rules of action 1: a first load without network or cache shows the no-network page and its retry loads;
     * the reply is cached and serves when offline; with a network the server wins over the cache.
     */
    @Test
    public void errorPageRetryAndNetworkBeforeCache() throws Exception {
        File cache = new File(FileUtils.getApiCacheDir(), "home");
        // Without the cache file, the offline first load has nothing to show and falls to the
        // error page.
        cache.delete();
        NetworkInfo network = Screen.network(null);
        View home = launch();
        View error = home.findViewById(R.id.error_no_net);
        Screen.waitFor(error::isShown);
        // The network returns before the retry tap, so the retry loads from the server.
        Screen.network(network);
        error.performClick();
        Screen.waitFor(() -> Screen.shows(home, "Chest pain at night"));

        Screen.network(null);
        // The first online load wrote the cache, so an offline launch still shows the case.
        View offline = launch();
        Screen.waitFor(() -> Screen.shows(offline, "Chest pain at night"));

        Screen.network(network);
        // The cache now holds different content, yet with a network the page still shows the
        // server's case and not Cached case.
        Files.write(cache.toPath(), CACHED.getBytes(StandardCharsets.UTF_8));
        View online = launch();
        Screen.waitFor(() -> Screen.shows(online, "Chest pain at night"));
        assertFalse(Screen.shows(online, "Cached case"));
    }

    private static View launch() {
        return homeView(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static View homeView(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("home").getView();
    }

    /** Swipes the focus pager until a page with the title exists, then taps it. */
    private static void clickPage(LoopViewPager<?> pager, String title) {
        // At most 8 swipes; if the title is still missing after that, the tap below gets null and
        // the test fails there.
        for (int i = 0; withText(pager, title) == null && i < 8; i++) {
            MainActivityTest.swipeLeft(pager);
        }
        ((View) withText(pager, title).getParent()).performClick();
    }

    private static Intent assertStarted(MainActivity activity, Class<?> screen, String extra, String value) {
        // Consumes the next started intent, so calls must follow the order of the taps.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
        return intent;
    }

    private static TextView withText(View root, String text) {
        // contentEquals compares the text as characters, so a styled CharSequence matches too.
        return (TextView) Screen.find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

}
