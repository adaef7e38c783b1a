/*
 * Checks that the "more" button on a comment row, for a case and for a course, opens the matching
 * all-comments screen. That screen carries over the head (expert name, title and screen title) and
 * lists the comments, each row keeping its reply count. Each test starts from the stub server's
 * seeded data with a user logged in through Details.
 */
package com.zalsabex.android.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalsabex.android.client.Details;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** "more" under a comment opens every comment of the case topic (action 56) or the course (action 76). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Details.TALL)
public class AllCommentActivityTest {

    @Before
    public void login() {
        // reset POSTs /dev/reset to the stub server, first starting it if nothing listens on its
        // port, so the seeded comments and counts asserted below are known.
        StubServer.reset();
        Details.login("1");
    }

    @Test
    public void moreUnderACommentListsAllCommentsUnderTheSameHeadForCaseAndCourse() {
        DiscussDetailActivity detail = Details.openCase();
        Details.row(detail, "troponin").findViewById(R.id.comment_more).performClick();
        AllCommentActivity all = Details.next(detail, AllCommentActivity.class);
        // The list loads asynchronously, so the test waits for another comment's row to appear
        // before checking the clicked one.
        Screen.waitFor(() -> Details.row(all, "ECG straight away") != null);
        // The clicked comment keeps its reply count, "(2)" in the seeded data.
        assertTrue(Screen.shows(Details.row(all, "troponin"), "(2)"));
        assertEquals("Dr. Chen Li", Screen.text(all, R.id.discuss_detail_name));
        assertEquals("Chest pain at night", Screen.text(all, R.id.discuss_detail_title));
        assertEquals(detail.getString(R.string.discuss_case), Screen.text(all, R.id.title));

        CourseDetailActivity course = Details.openCourse();
        Details.row(course, "axis").findViewById(R.id.comment_more).performClick();
        AllCommentCourseActivity allCourse = Details.next(course, AllCommentCourseActivity.class);
        Screen.waitFor(() -> Details.row(allCourse, "axis") != null);
        assertTrue(Screen.shows(Details.row(allCourse, "axis"), "(1)"));
        assertEquals("Reading an ECG", Screen.text(allCourse, R.id.discuss_detail_title));
        assertEquals(course.getString(R.string.course), Screen.text(allCourse, R.id.title));
    }
}
