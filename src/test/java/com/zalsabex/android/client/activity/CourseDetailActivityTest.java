/*
 * Drives the course detail screen's video player and download button against the stub server under
 * Robolectric. open() resets the server, logs in and starts the activity for a course id, then
 * waits for it to load. play() advances the main looper's clock in 20 ms steps until a condition
 * holds, which is what makes the player move on. The download tests compare the file at the app's
 * download path with the served media file and check its BreakPointDb row. stored() fakes an
 * interrupted download by writing a record together with a zero-filled file.
 */
package com.zalsabex.android.client.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.zalsabex.android.client.Details;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.download.BreakPoint;
import com.zalsabex.android.client.download.BreakPointDb;
import com.zalsabex.android.client.download.DownloadController;
import com.zalsabex.android.client.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CourseDetailActivityTest {

    /**
     * The served course video; the download assertions expect the fetched file to equal these
     * bytes.
     */
    private static final Path VIDEO = Paths.get("stubs/server/media/course.mp4");
    /**
     * Byte length of that video (307200). Download records are compared with it, and the resume
     * test splits it at 100000.
     */
    public static final int VIDEO_SIZE = 307200;

    /**
     * Kept so tests can drive the lifecycle (pause, stop, restart) and configuration changes,
     * which the activity alone can't.
     */
    private ActivityController<CourseDetailActivity> mController;
    private CourseDetailActivity mActivity;

    @BeforeClass
    public static void server() {
        // Starts the server once for the class. open() still resets its state for each course
        // opened.
        StubServer.start();
    }

    /** The poster and big button; play, pause and play; the end brings the big button back, which replays. */
    @Test
    public void courseVideoPlaysPausesAndEnds() {
        open("201");
        assertTrue(Screen.shows(mActivity.getWindow().getDecorView(), "Reading an ECG"));
        View big = view(R.id.player_play_btn_big);
        View bar = view(R.id.player_play_controller_frame);
        // Before playing, the poster and the big play button both show.
        assertEquals(View.VISIBLE, view(R.id.player_play_bg).getVisibility());
        assertEquals(View.VISIBLE, big.getVisibility());

        big.performClick();
        play(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.player_play_bg).getVisibility());
        assertEquals(R.drawable.player_pause, icon(R.id.player_play_btn));
        // A max of 2 matches the two-second length the time label reports ("00:01/00:02" in the
        // seek test).
        assertEquals(2, ((SeekBar) view(R.id.seekbar)).getMax());

        // Pausing swaps the icon to play and brings the big button back; a second tap resumes and
        // hides it again.
        view(R.id.player_play_btn).performClick();
        assertEquals(R.drawable.player_play, icon(R.id.player_play_btn));
        assertEquals(View.VISIBLE, big.getVisibility());
        view(R.id.player_play_btn).performClick();
        assertEquals(View.GONE, big.getVisibility());

        // Running the clock to the end of the video brings the big button back with the play icon;
        // tapping it replays from 00:00.
        play(() -> big.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.player_play, icon(R.id.player_play_btn));
        big.performClick();
        play(() -> time().startsWith("00:00/"));
        play(() -> time().startsWith("00:01/"));
        assertEquals(R.drawable.player_pause, icon(R.id.player_play_btn));
    }

    /**
     * The seek bar seeks, and plays on from a pause with the buttons showing it; full screen hides the title bar
     * and back leaves it; after a stop and start it resumes.
     */
    @Test
    public void seekFullScreenAndResumeAfterStop() {
        open("202");
        view(R.id.player_play_btn_big).performClick();
        play(() -> view(R.id.player_play_controller_frame).getVisibility() == View.VISIBLE);
        // Paused before the drag, so the checks below show that seeking resumes playback from a
        // pause.
        view(R.id.player_play_btn).performClick();
        SeekBar seekBar = (SeekBar) view(R.id.seekbar);
        // The shadow hands back the registered listener. The test calls its three callbacks in the
        // order a real drag produces them, since setProgress alone does not report a user touch.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(1);
        drag.onProgressChanged(seekBar, 1, true);
        drag.onStopTrackingTouch(seekBar);
        assertEquals(R.drawable.player_pause, icon(R.id.player_play_btn));
        assertEquals(View.GONE, view(R.id.player_play_btn_big).getVisibility());
        // Seeking to 1 puts the label at 00:01 of 00:02.
        Screen.waitFor(() -> time().equals("00:01/00:02"));

        view(R.id.player_full).performClick();
        // Full screen only requests landscape. rotate() then applies the new qualifiers, and the
        // title-bar check after it depends on that.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
        rotate("+land");
        assertEquals(View.GONE, view(R.id.course_detail_top).getVisibility());
        // Back in full screen returns to portrait instead of leaving the activity.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        rotate("+port");
        assertEquals(View.VISIBLE, view(R.id.course_detail_top).getVisibility());

        // Stop, five seconds of idle clock, then restart and resume: playback must carry on from
        // 00:01, playing, rather than start over.
        mController.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        mController.restart().resume();
        play(() -> time().startsWith("00:01/"));
        assertEquals(R.drawable.player_pause, icon(R.id.player_play_btn));
    }

    /** The button downloads the video (download, downloading, downloaded), then plays the local copy. */
    @Test
    public void downloadButtonFetchesVideoThenPlaysLocalCopy() throws Exception {
        open("203");
        assertEquals(R.drawable.download, icon(R.id.discuss_detail_download));
        view(R.id.discuss_detail_download).performClick();
        // The icon turns to downloading right away, before any bytes arrive; the test then waits
        // for downloaded.
        assertEquals(R.drawable.downloading, icon(R.id.discuss_detail_download));
        Screen.waitFor(() -> icon(R.id.discuss_detail_download) == R.drawable.downloaded);
        // The file path is derived from the video URL through FileUtils, the same way the app
        // locates it.
        File file = new File(FileUtils.getDownloadFilePathByUrl(video("203")));
        assertArrayEquals(Files.readAllBytes(VIDEO), Files.readAllBytes(file.toPath()));
        BreakPoint row = BreakPointDb.getInstance().getBreakPoint(video("203"));
        // A finished record has complete equal to total, both 307200.
        assertEquals(VIDEO_SIZE, row.complete);
        assertEquals(VIDEO_SIZE, row.total);

        // The local copy is made twice as long as the served one, so the seek bar tells which one plays.
        Files.write(file.toPath(), new byte[VIDEO_SIZE], StandardOpenOption.APPEND);
        // With the file in place, the same button plays the local copy. A seek bar max of 4
        // instead of 2 shows which file is playing.
        view(R.id.discuss_detail_download).performClick();
        play(() -> view(R.id.player_play_controller_frame).getVisibility() == View.VISIBLE);
        assertEquals(4, ((SeekBar) view(R.id.seekbar)).getMax());
    }

    /** A partial download resumes by HTTP Range from the file's length; a finished one whose file is gone starts over. */
    @Test
    public void interruptedDownloadResumesAndLostFileStartsOver() throws Exception {
        // Course 201 gets a record with 100000 zero bytes. Course 202 gets a full record whose
        // file is deleted, leaving a record that claims 307200 bytes with no file.
        File partial = stored("201", 100000);
        assertTrue(stored("202", VIDEO_SIZE).delete());
        byte[] served = Files.readAllBytes(VIDEO);
        open("201");
        assertEquals(R.drawable.download, icon(R.id.discuss_detail_download));
        view(R.id.discuss_detail_download).performClick();
        // The toast confirms that the download was queued.
        assertEquals(mActivity.getString(R.string.has_add_download), ShadowToast.getTextOfLatestToast());
        Screen.waitFor(() -> icon(R.id.discuss_detail_download) == R.drawable.downloaded);
        byte[] got = Files.readAllBytes(partial.toPath());
        // The first 100000 bytes are still stored()'s zeros, so the app appended rather than
        // rewrote. The rest equals the served bytes from offset 100000, which is a request
        // starting at the file's length.
        assertArrayEquals(new byte[100000], Arrays.copyOf(got, 100000));
        assertArrayEquals(Arrays.copyOfRange(served, 100000, VIDEO_SIZE), Arrays.copyOfRange(got, 100000, got.length));

        open("202");
        assertEquals(R.drawable.download, icon(R.id.discuss_detail_download));
        view(R.id.discuss_detail_download).performClick();
        Screen.waitFor(() -> icon(R.id.discuss_detail_download) == R.drawable.downloaded);
        // With its file gone, the whole video is fetched again even though the record said
        // complete.
        assertArrayEquals(served, Files.readAllBytes(Paths.get(FileUtils.getDownloadFilePathByUrl(video("202")))));
    }

    /** The download singletons outlive each test's application. */
    @Before
    @After
    public void freshDownloads() {
        resetDownloads();
    }

    public static void resetDownloads() {
        // Closes the database instance and empties the controller's callback map. Both are static,
        // so without this they would carry records and callbacks of an earlier test's activity
        // into the next one.
        BreakPointDb.getInstance().close();
        DownloadController.getInstance().callBackMap.clear();
    }

    /** A download record as an interruption leaves it, with complete bytes (zeros) in its file. */
    public static File stored(String id, int complete) throws Exception {
        return stored(id, video(id), complete);
    }

    /**
     * Writes a record with the given url, complete bytes and total 307200. The file is created at
     * the path the app derives from that url and holds complete zero bytes, so the file length
     * matches the record.
     */
    public static File stored(String id, String url, int complete) throws Exception {
        BreakPoint row = new BreakPoint();
        row.pid = id;
        row.title = "Course " + id;
        row.url = url;
        row.complete = complete;
        row.total = VIDEO_SIZE;
        BreakPointDb.getInstance().addBreakPoint(row);
        File file = new File(FileUtils.getDownloadFilePathByUrl(row.url));
        Files.write(file.toPath(), new byte[complete]);
        return file;
    }

    /** The course's video url, as action 71 gives it. */
    public static String video(String id) {
        // Replaces "/api" in the api_base_url resource with "/media/course-<id>.mp4"; for id 203
        // the URL ends in /media/course-203.mp4.
        return RuntimeEnvironment.getApplication().getString(R.string.api_base_url).replace("/api", "/media/course-" + id + ".mp4");
    }

    private void open(String id) {
        // Each open resets the server and logs in again, so a test that opens two courses sees
        // seeded data both times.
        StubServer.reset();
        Details.login("1");
        mController = Details.start(CourseDetailActivity.class, id);
        mActivity = mController.get();
        // The detail loads asynchronously; the download button appearing marks that it is laid
        // out.
        Screen.waitFor(() -> mActivity.findViewById(R.id.discuss_detail_download) != null);
    }

    private void rotate(String qualifiers) {
        // A "+" qualifier is merged into the current ones. configurationChange then delivers the
        // result to the activity the way a rotation would.
        RuntimeEnvironment.setQualifiers(qualifiers);
        mController.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    }

    /** Runs the looper with the clock moving, so the stand-in player plays. */
    public static void play(BooleanSupplier condition) {
        Screen.waitFor(() -> {
            // Each round moves the main looper's clock by 20 ms, running the tasks due in that
            // window, and then tests the condition; Screen.waitFor repeats the round until the
            // condition holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    private String time() {
        return Screen.text(mActivity, R.id.player_time);
    }

    private int icon(int id) {
        // Icons are compared as R.drawable ids through Details.drawableRes.
        return Details.drawableRes(view(id));
    }
}
