package com.zalsabex.android.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zalsabex.android.client.Details;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 13: "more" under a comment opens every comment of the case topic (action 56) or the course (action 76). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Details.TALL)
public class AllCommentActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void login() {
        StubServer.reset();
        Details.login("1");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void moreUnderACommentListsAllCommentsUnderTheSameHeadForCaseAndCourse() {
        DiscussDetailActivity detail = Details.openCase();
        Details.row(detail, "troponin").findViewById(R.id.comment_more).performClick();
        AllCommentActivity all = Details.next(detail, AllCommentActivity.class);
        Screen.waitFor(() -> Details.row(all, "ECG straight away") != null);
        assertTrue(Screen.shows(Details.row(all, "troponin"), "(2)"));
        assertEquals("Dr. Chen Li", text(all, R.id.discuss_detail_name));
        assertEquals("Chest pain at night", text(all, R.id.discuss_detail_title));
        assertEquals(detail.getString(R.string.discuss_case), text(all, R.id.title));

        CourseDetailActivity course = Details.openCourse();
        Details.row(course, "axis").findViewById(R.id.comment_more).performClick();
        AllCommentCourseActivity allCourse = Details.next(course, AllCommentCourseActivity.class);
        Screen.waitFor(() -> Details.row(allCourse, "axis") != null);
        assertTrue(Screen.shows(Details.row(allCourse, "axis"), "(1)"));
        assertEquals("Reading an ECG", text(allCourse, R.id.discuss_detail_title));
        assertEquals(course.getString(R.string.course), text(allCourse, R.id.title));
    }
}
