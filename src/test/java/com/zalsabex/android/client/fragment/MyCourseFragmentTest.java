/*
 * Tests the screen of the user's courses: the history tab, filled from courses opened before, and
 * the download list, built from stored BreakPoint rows. The download tests store rows and files
 * through CourseDetailActivityTest. They then check that one download runs while the rest wait,
 * that a long press with its dialog deletes a row and its file, that rows whose file is gone are
 * dropped, and that a finished row plays locally. Downloads are reset before and after each test.
 */
package com.zalsabex.android.client.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zalsabex.android.client.activity.CourseDetailActivityTest.VIDEO_SIZE;
import static com.zalsabex.android.client.activity.CourseDetailActivityTest.stored;
import static com.zalsabex.android.client.activity.CourseDetailActivityTest.video;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.zalsabex.android.client.Details;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.activity.CourseDetailActivity;
import com.zalsabex.android.client.activity.CourseDetailActivityTest;
import com.zalsabex.android.client.activity.LocalPlayerActivity;
import com.zalsabex.android.client.activity.MyCourseActivity;
import com.zalsabex.android.client.download.BreakPointDb;
import com.zalsabex.android.client.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyCourseFragmentTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * Each test starts logged in and with no stored downloads.
     */
    @Before
    public void loggedIn() {
        Details.login("1");
        CourseDetailActivityTest.resetDownloads();
    }

    @After
    public void freshDownloads() {
        CourseDetailActivityTest.resetDownloads();
    }

    /** The history tab lists the course just opened, and its row opens the course; a failed refresh ends. */
    @Test
    public void historyListsOpenedCourseAndOpensIt() {
        StubServer.reset();
        // Opening course 204 in its detail screen puts it in the history; the wait lets that
        // screen finish loading.
        CourseDetailActivity detail = Details.start(CourseDetailActivity.class, "204").get();
        Screen.waitFor(() -> detail.findViewById(R.id.discuss_detail_download) != null);

        MyCourseActivity activity = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        // The history list is behind the tab_review tab.
        activity.findViewById(R.id.tab_review).performClick();
        View list = activity.findViewById(R.id.course_history_listview);
        Screen.waitFor(() -> Screen.shows(list, "Triage in a crowded room"));
        // A refresh that fails still ends, and the row stays tappable.
        Screen.failedPull(list);
        Screen.child(list, "Triage in a crowded room").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("204", opened.getStringExtra("id"));
    }

    /** One download runs (here it hangs), the next waits; deleting the first runs the next; a done row plays. */
    @Test
    public void downloadsListRunsOneAtATimeDeletesAndOpens() throws Exception {
        // This socket never accepts or answers, so a download from it gets no reply and stays
        // running; the try closes it at the end.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Three rows are stored: 201 whole, 202 partial and pointing at the silent socket, and
            // 203 partial and pointing at the stub server.
            stored("201", VIDEO_SIZE);
            File hanging = stored("202", "http://127.0.0.1:" + silent.getLocalPort() + "/course-202.mp4", 100000);
            stored("203", 50000);
            MyCourseActivity activity = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
            View list = activity.findViewById(R.id.course_download_listview);
            Screen.waitFor(() -> Screen.shows(list, "Course 203"));
            assertEquals(View.VISIBLE, Screen.child(list, "Course 201").findViewById(R.id.course_downed).getVisibility());
            // 202 runs and shows its percent while 203 waits behind it, since one download runs at
            // a time.
            assertTrue(Screen.shows(Screen.child(list, "Course 202"), String.format(activity.getString(R.string.downloading), 32)));
            assertTrue(Screen.shows(Screen.child(list, "Course 203"), activity.getString(R.string.waiting)));

            // Deleting the running row removes the row, its file and its database entry, and lets
            // the waiting 203 start.
            longPress(list, "Course 202");
            assertFalse(Screen.shows(list, "Course 202"));
            assertFalse(hanging.exists());
            assertEquals(2, BreakPointDb.getInstance().getAllBreakPoint().size());
            Screen.waitFor(() -> Screen.child(list, "Course 203").findViewById(R.id.course_downed).getVisibility() == View.VISIBLE);
            // 203 completes to the full video size from the stub server.
            assertEquals(VIDEO_SIZE, new File(FileUtils.getDownloadFilePathByUrl(video("203"))).length());

            Screen.child(list, "Course 201").performClick();
            Intent local = shadowOf(activity).getNextStartedActivity();
            assertEquals(LocalPlayerActivity.class.getName(), local.getComponent().getClassName());
            // The player is built from the intent the row started, so it gets the same extras.
            ActivityController<LocalPlayerActivity> player = Robolectric.buildActivity(LocalPlayerActivity.class, local).setup();
            View bar = player.get().findViewById(R.id.player_play_controller_frame);
            CourseDetailActivityTest.play(() -> bar.getVisibility() == View.VISIBLE);
            assertEquals(2, ((SeekBar) player.get().findViewById(R.id.seekbar)).getMax());
            // Moving the player through pause, stop and destroy ends its playback before the test
            // ends.
            player.pause().stop().destroy();
        }
    }

    /** A row whose file is gone is dropped; deleting the last row shows the no-data view. */
    @Test
    public void missingFileRowIsDroppedAndEmptyListShowsNoData() throws Exception {
        stored("201", VIDEO_SIZE);
        // Storing 204 and then deleting its file leaves a row whose file is gone.
        assertTrue(stored("204", VIDEO_SIZE).delete());
        MyCourseActivity activity = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        View list = activity.findViewById(R.id.course_download_listview);
        Screen.waitFor(() -> Screen.shows(list, "Course 201"));
        assertFalse(Screen.shows(list, "Course 204"));
        // Loading the list also removes the row without a file from the database.
        assertNull(BreakPointDb.getInstance().getBreakPoint(video("204")));
        // The no-data view stays hidden while a row remains.
        assertEquals(View.GONE, activity.findViewById(R.id.course_no_data).getVisibility());

        longPress(list, "Course 201");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.course_no_data).getVisibility());
    }

    private static void longPress(View list, String title) {
        ListView listView = (ListView) list;
        View row = Screen.child(list, title);
        // Calls the list's long-click listener directly with the row's position, then confirms the
        // delete in the dialog it opens. Idling the main looper then runs the posted list update.
        listView.getOnItemLongClickListener().onItemLongClick(listView, row, listView.getPositionForView(row), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_video_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
