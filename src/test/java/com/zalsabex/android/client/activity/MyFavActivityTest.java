/*
 * Robolectric tests of the favourites screen, which shows cases in one list and courses under the
 * review tab. Each test resets the stub server, then logs in as a chosen user before building the
 * activity: user "2" has favourites and user "1" has none. One test changes favourites directly
 * through the stub's action 61 and then posts a NotifyFavChange to the application's observable,
 * so that the screen reloads.
 */
package com.zalsabex.android.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zalsabex.android.client.Details;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.discussdetail.DiscussDetailHead;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My favourites, cases (action 27) and courses (action 28). */
@RunWith(RobolectricTestRunner.class)
public class MyFavActivityTest {

    @Before
    public void seed() {
        // Resetting undoes favourite changes made through action 61 in an earlier test.
        StubServer.reset();
    }

    private static MyFavActivity open(String uid) {
        // The login comes before the activity is built, so the first load is for that user.
        Details.login(uid);
        return Robolectric.buildActivity(MyFavActivity.class).setup().get();
    }

    /** A case opens its quiz and a course its detail; a refresh that fails ends and keeps the list. */
    @Test
    public void favouriteCaseOpensQuizAndCourseOpensCourseDetail() {
        MyFavActivity activity = open("2");
        ListView cases = activity.findViewById(R.id.fav_discuss_listview);
        Screen.waitFor(() -> Screen.child(cases, "Chest pain at night") != null);
        // After a failed pull-to-refresh, the loaded rows remain.
        Screen.failedPull(cases);
        assertTrue(Screen.child(cases, "Chest pain at night") != null);
        Screen.child(cases, "Chest pain at night").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PassThroughDetailActivity.class.getName(), intent.getComponent().getClassName());
        // A favourite case opens the quiz detail with the case's id "1".
        assertEquals("1", intent.getStringExtra("id"));

        // Switching tabs loads the course list and hides the case list.
        activity.findViewById(R.id.tab_review).performClick();
        ListView courses = activity.findViewById(R.id.fav_course_listview);
        Screen.waitFor(() -> Screen.child(courses, "Reading an ECG") != null);
        assertFalse(cases.isShown());
        Screen.child(courses, "Reading an ECG").performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        // A course opens its detail with the course id "201".
        assertEquals("201", intent.getStringExtra("id"));
    }

    @Test
    public void favouriteChangedElsewhereRefreshesTheListDownToNoData() {
        MyFavActivity activity = open("2");
        ListView cases = activity.findViewById(R.id.fav_discuss_listview);
        Screen.waitFor(() -> Screen.child(cases, "Chest pain at night") != null);

        // Action 61 for post 3 adds it to user 2's favourites, as the reload below shows, while
        // post 1 stays.
        assertTrue(StubServer.api(61, "{\"uid\":\"2\",\"pid\":\"3\"}").contains("\"Code\": 1"));
        // The observable notification alone triggers the reload; the screen is not rebuilt.
        SkinApplication.getInstance().observable.update(new DiscussDetailHead.NotifyFavChange(true));
        Screen.waitFor(() -> Screen.child(cases, "A fever that would not go away") != null);
        assertTrue(Screen.child(cases, "Chest pain at night") != null);

        // Calling action 61 again for posts 1 and 3 takes both off, leaving user 2 with no
        // favourite cases.
        assertTrue(StubServer.api(61, "{\"uid\":\"2\",\"pid\":\"1\"}").contains("\"Code\": 1"));
        assertTrue(StubServer.api(61, "{\"uid\":\"2\",\"pid\":\"3\"}").contains("\"Code\": 1"));
        SkinApplication.getInstance().observable.update(new DiscussDetailHead.NotifyFavChange(false));
        // An empty reply shows the no-data view and removes the old rows.
        Screen.waitFor(() -> activity.findViewById(R.id.fav_no_data).isShown());
        assertEquals(null, Screen.child(cases, "Chest pain at night"));
    }

    @Test
    public void userWithoutFavouritesSeesNoData() {
        MyFavActivity activity = open("1");
        // User "1" has no favourites, so the no-data view shows on the case tab and again after
        // switching to courses.
        Screen.waitFor(() -> activity.findViewById(R.id.fav_no_data).isShown());
        activity.findViewById(R.id.tab_review).performClick();
        Screen.waitFor(() -> activity.findViewById(R.id.fav_no_data).isShown());
    }
}
