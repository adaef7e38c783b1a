package com.zalsabex.android.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.bean.UserInfo;
import com.zalsabex.android.client.discussdetail.DiscussDetailHead;
import com.zalsabex.android.client.utils.DataHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Job 29: my favourites, cases (action 27) and courses (action 28). */
@RunWith(RobolectricTestRunner.class)
public class MyFavActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Leaves the seed for tests that only read it. */
    @AfterClass
    public static void reseed() {
        StubServer.reset();
    }

    @Before
    public void seed() {
        StubServer.reset();
    }

    private static MyFavActivity open(String uid) {
        UserInfo u = new UserInfo();
        u.uid = uid;
        DataHelper.setUserInfo(u, false);
        return Robolectric.buildActivity(MyFavActivity.class).setup().get();
    }

    /** The shown row of the list that holds the text, or null. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screen.shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Posts an action to the stub server as another screen of the app would. */
    static void api(int action, String params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.PORT + "/api/" + action).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("params=" + URLEncoder.encode(params, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"Code\": 1"));
    }

    @Test
    public void favouriteCaseOpensQuizAndCourseOpensCourseDetail() {
        MyFavActivity activity = open("2");
        ListView cases = activity.findViewById(R.id.fav_discuss_listview);
        Screen.waitFor(() -> row(cases, "Chest pain at night") != null);
        row(cases, "Chest pain at night").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PassThroughDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("id"));

        activity.findViewById(R.id.tab_review).performClick();
        ListView courses = activity.findViewById(R.id.fav_course_listview);
        Screen.waitFor(() -> row(courses, "Reading an ECG") != null);
        assertFalse(cases.isShown());
        row(courses, "Reading an ECG").performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("201", intent.getStringExtra("id"));
    }

    @Test
    public void favouriteChangedElsewhereRefreshesTheListDownToNoData() throws Exception {
        MyFavActivity activity = open("2");
        ListView cases = activity.findViewById(R.id.fav_discuss_listview);
        Screen.waitFor(() -> row(cases, "Chest pain at night") != null);

        api(61, "{\"uid\":\"2\",\"pid\":\"3\"}");
        SkinApplication.getInstance().observable.update(new DiscussDetailHead.NotifyFavChange(true));
        Screen.waitFor(() -> row(cases, "A fever that would not go away") != null);
        assertTrue(row(cases, "Chest pain at night") != null);

        api(61, "{\"uid\":\"2\",\"pid\":\"1\"}");
        api(61, "{\"uid\":\"2\",\"pid\":\"3\"}");
        SkinApplication.getInstance().observable.update(new DiscussDetailHead.NotifyFavChange(false));
        Screen.waitFor(() -> activity.findViewById(R.id.fav_no_data).isShown());
        assertEquals(null, row(cases, "Chest pain at night"));
    }

    @Test
    public void userWithoutFavouritesSeesNoData() {
        MyFavActivity activity = open("1");
        Screen.waitFor(() -> activity.findViewById(R.id.fav_no_data).isShown());
        activity.findViewById(R.id.tab_review).performClick();
        Screen.waitFor(() -> activity.findViewById(R.id.fav_no_data).isShown());
    }
}
