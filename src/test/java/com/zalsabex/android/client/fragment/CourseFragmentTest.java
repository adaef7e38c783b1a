/*
 * Runs the main activity's course tab against the stub server, logged in as user 1, and follows
 * one session through it. It checks which course group is expanded and how the red dots on new
 * courses, on their groups and on the course tab go away as courses are opened. It also checks
 * that a logged-out tap asks for a login.
 */
package com.zalsabex.android.client.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalsabex.android.client.Details;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.activity.CourseDetailActivity;
import com.zalsabex.android.client.activity.LoginActivity;
import com.zalsabex.android.client.activity.MainActivity;
import com.zalsabex.android.client.utils.DataHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The h2000dp qualifier gives a screen 2000dp tall, so the list lays out more rows at once for
 * Screen to find.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CourseFragmentTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * The first class is open on each show, a header tap opens its class alone; opening the new
     * courses clears their dots, the last one hides the course-tab dot; logged out, a course asks for a login.
     */
    @Test
    public void courseTabExpandsOneGroupAndClearsRedDots() {
        // Resets the stub server so this test sees its initial data, which the red-dot checks rely
        // on.
        StubServer.reset();
        Details.login("1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = activity.findViewById(R.id.reddot_course);
        // The course-tab dot shows before the tab is opened.
        Screen.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.rb_course).performClick();
        View list = activity.findViewById(R.id.course_listview);
        Screen.waitFor(() -> Screen.shows(list, "Reading an ECG"));
        // Only the first group is expanded, so a course from another group is not shown.
        assertFalse(Screen.shows(list, "Airway first"));

        // Tapping the Emergency header expands that group and collapses the first.
        Screen.child(list, "Emergency").performClick();
        Screen.waitFor(() -> Screen.shows(list, "Airway first"));
        assertFalse(Screen.shows(list, "Reading an ECG"));
        View airway = Screen.child(list, "Airway first");
        assertEquals(View.VISIBLE, airway.findViewById(R.id.home_cursor_reddot).getVisibility());
        airway.performClick();
        assertOpened(activity, "203");
        Screen.waitFor(() -> Screen.child(list, "Airway first").findViewById(R.id.home_cursor_reddot).getVisibility() == View.GONE);
        assertEquals(View.GONE, Screen.child(list, "Emergency").findViewById(R.id.course_group_reddot).getVisibility());
        // The tab dot stays because another new course, Reading an ECG, is still unopened.
        assertEquals(View.VISIBLE, dot.getVisibility());

        // Leaving the tab and coming back shows it again, which expands the first group alone.
        activity.findViewById(R.id.rb_home).performClick();
        activity.findViewById(R.id.rb_course).performClick();
        Screen.waitFor(() -> Screen.shows(list, "Reading an ECG"));
        assertFalse(Screen.shows(list, "Airway first"));
        Screen.child(list, "Reading an ECG").performClick();
        assertOpened(activity, "201");
        assertEquals(View.GONE, dot.getVisibility());

        // With the user cleared, the same row tap starts the login screen instead of the course.
        DataHelper.clearUserInfo();
        Screen.child(list, "Reading an ECG").performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Takes the next started activity from the shadow, so each call checks one start, in order.
     */
    private static void assertOpened(MainActivity activity, String id) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
    }
}
