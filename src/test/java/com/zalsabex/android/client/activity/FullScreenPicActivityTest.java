/*
 * Robolectric tests that drive a discussion detail screen and a quiz detail screen until a tap on
 * a picture starts the full-screen viewer, then check the started intent's index and picture list.
 * The first test also builds the viewer from that intent and checks that pinch zoom holds, that
 * paging resets the zoom and that a tap closes the viewer. The stub server is started once for the
 * class and supplies the pictures. The helpers synthesize multi-touch MotionEvents, read an
 * ImageView's matrix scale and find the pager page at the scroll position. The second test marks
 * windows visible through a system property, and the @After method clears that property so it does
 * not carry into a later test.
 */
package com.zalsabex.android.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Details;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.utils.Utils;
import com.zalsabex.android.client.view.LoopViewPager;
import com.zalsabex.android.client.zoom.ZoomViewPager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FullScreenPicActivityTest {

    /** A SimpleDraweeView loads only in a shown window; Robolectric shows windows when asked. */
    private static final String WINDOWS_VISIBLE = "robolectric.areWindowsMarkedVisible";

    @BeforeClass
    public static void server() {
        // Started once for the whole class; the second test only resets its state.
        StubServer.start();
    }

    @After
    public void windows() {
        // Cleared after every test so that only a test that sets it runs with windows marked
        // visible.
        System.clearProperty(WINDOWS_VISIBLE);
    }

    /** An article picture opens full screen at its index; pinch zoom holds, paging and a tap work. */
    @Test
    public void articlePictureOpensFullScreenAtItsIndex() {
        // The detail screen for post "1" is opened as user "1".
        Details.login("1");
        Activity detail = Details.start(DiscussDetailActivity.class, "1").get();
        View root = detail.getWindow().getDecorView();
        // pagerWith returns null until a shown pager with a three-picture loop adapter exists, so
        // this polls until the pictures are bound.
        Screen.waitFor(() -> pagerWith(root, 3) != null);
        LoopViewPager<?> pics = pagerWith(root, 3);
        // A swipe moves the pager from page 0 to page 1, so the viewer must open at index 1 and
        // not at the first picture.
        MainActivityTest.swipeLeft(pics);
        assertEquals(1, pics.getCurrentItem());
        shownPage(pics).performClick();
        // The intent comes from the detail screen's shadow; it should carry index 1 with teal.png
        // at that position of its three-entry list.
        Intent intent = opened(detail, 1, "teal.png");
        assertEquals(3, intent.getStringArrayListExtra("pic_list").size());

        // Robolectric records the started activity but does not run it, so the viewer is built by
        // hand from the captured intent.
        Activity full = Robolectric.buildActivity(FullScreenPicActivity.class, intent).setup().get();
        // The viewer's pager also loops over the same three pictures, which is how pagerWith finds
        // it.
        ZoomViewPager pager = (ZoomViewPager) pagerWith(full.getWindow().getDecorView(), 3);
        assertEquals(1, pager.getCurrentItem());
        ImageView page = (ImageView) shownPage(pager);
        // The base scale is read only after the drawable has arrived.
        Screen.waitFor(() -> page.getDrawable() != null);
        float base = scale(page);
        // The fingers start 20 px apart (±10) and end 620 px apart (±310), so the scale is
        // expected to pass 1.5 times the base.
        pinch(pager);
        assertTrue(scale(page) > base * 1.5f);
        // A new layout pass, followed by settling, must not reset the matrix of the page that is
        // still current.
        pager.requestLayout();
        MainActivityTest.settle(pager);
        assertTrue("zoom kept while the page stays primary", scale(page) > base * 1.5f);

        // The page variable still points at page 1's view, so after moving to page 2 its scale is
        // expected back at the base, within 0.01.
        MainActivityTest.swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(base, scale(page), 0.01f);
        // A single finger down and up at the centre ends the viewer.
        tap(pager);
        assertTrue(full.isFinishing());
    }

    /** A comment picture and a quiz picture open full screen too; the case's ad comes through Fresco. */
    @Test
    public void casePicturesLoadAndCommentAndQuizPicturesOpenFullScreen() {
        StubServer.reset();
        Details.login("1");
        // Set before the screen starts so that its SimpleDraweeViews load; the @After method
        // clears it again.
        System.setProperty(WINDOWS_VISIBLE, "true");
        Activity detail = Details.start(DiscussDetailActivity.class, "1").get();
        View root = detail.getWindow().getDecorView();
        // the ad frame takes the height of its 160x120 picture once Fresco has it
        int height = (Utils.getScreenWidth() - Utils.dipToPx(9) * 2) * 120 / 160 + Utils.dipToPx(16);
        // Worked case: on a 1080 px wide screen at density 3, 9 dp is 27 px, so (1080 − 54) × 120
        // / 160 = 769 in integer division, and adding 16 dp (48 px) gives 817.
        Screen.waitFor(() -> detail.findViewById(R.id.discuss_detail_ad_contain).getLayoutParams().height == height);

        // Only a shown comment picture counts, since the same id may exist on views that are not
        // on screen.
        Screen.waitFor(() -> Screen.find(root, v -> v.getId() == R.id.comment_pic && v.isShown()) != null);
        Screen.find(root, v -> v.getId() == R.id.comment_pic && v.isShown()).performClick();
        // The comment picture opens the viewer at index 0 with green.png first.
        opened(detail, 0, "green.png");

        // The quiz screen has its own shadow, so opened reads the viewer intent that this screen
        // started.
        Activity quiz = Details.start(PassThroughDetailActivity.class, "1").get();
        Screen.waitFor(() -> pagerWith(quiz.getWindow().getDecorView(), 2) != null);
        // The quiz pager loops over two pictures, and the page at the scroll position is the one
        // tapped.
        shownPage(pagerWith(quiz.getWindow().getDecorView(), 2)).performClick();
        opened(quiz, 0, "yellow.png");
    }

    /** Two fingers spread apart from the middle of the view. */
    private static void pinch(View view) {
        // Every event shares this down time; each event's own time is the down time plus its
        // offset.
        long t = SystemClock.uptimeMillis();
        // Setting the pointer index bits to 1 makes POINTER_DOWN and POINTER_UP refer to the
        // second finger rather than the first.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, t, 0, MotionEvent.ACTION_DOWN, 1, 10);
        touch(view, t, 0, MotionEvent.ACTION_POINTER_DOWN | second, 2, 10);
        // There are twenty moves, 20 ms apart; the half-distance grows by 15 px per step, from 25
        // to 310.
        for (int i = 1; i <= 20; i++) {
            touch(view, t, i * 20, MotionEvent.ACTION_MOVE, 2, 10 + i * 15);
        }
        // The second finger lifts first at 420 ms, and the first finger lifts at 440 ms with a
        // single pointer.
        touch(view, t, 420, MotionEvent.ACTION_POINTER_UP | second, 2, 310);
        touch(view, t, 440, MotionEvent.ACTION_UP, 1, 310);
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // With a half of 0, the single finger lands exactly at the view's centre.
        touch(view, t, 0, MotionEvent.ACTION_DOWN, 1, 0);
        touch(view, t, 50, MotionEvent.ACTION_UP, 1, 0);
        // Settling runs the clock, so any click or finish posted by the pager has taken effect
        // before the caller asserts.
        MainActivityTest.settle(view);
    }

    /** count fingers, the first half left of the view's middle, the second half right */
    private static void touch(View view, long down, long after, int action, int count, float half) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids match the array indices, 0 to count − 1, so the action's pointer index
            // bits find the right finger.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at middle − half and every other pointer at middle + half, so two
            // fingers are symmetric about the centre.
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -half : half);
            coords[i].y = view.getHeight() / 2f;
        }
        // The remaining arguments are meta state, button state, x and y precision 1, device id,
        // edge flags, source and flags, all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + after, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        // Only the horizontal scale is returned, and the tests compare that one value.
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** The page the user sees: the child at the pager's scroll position. */
    private static View shownPage(ViewGroup pager) {
        // The parent check limits matches to direct children, and a child whose left edge equals
        // scrollX is the page currently in view.
        return Screen.find(pager, v -> v.getParent() == pager && v.getLeft() == pager.getScrollX());
    }

    /** The full-screen viewer that the screen started, at the index of the picture. */
    private static Intent opened(Activity from, int index, String picture) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one started activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FullScreenPicActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing index extra fail the assertion.
        assertEquals(index, intent.getIntExtra("index", -1));
        // Only the end of the URL is checked, so the server's host and port do not matter.
        assertTrue(intent.getStringArrayListExtra("pic_list").get(index).endsWith("/media/" + picture));
        return intent;
    }

    /** The shown loop pager over that many pictures (the loop repeats its list 1000 times). */
    private static LoopViewPager<?> pagerWith(View root, int pictures) {
        // For example, three pictures match an adapter count of 3000. The method returns null
        // while no shown pager has such an adapter, which is what the waitFor callers poll.
        return (LoopViewPager<?>) Screen.find(root, v -> v instanceof LoopViewPager && v.isShown()
                && ((LoopViewPager<?>) v).getAdapter() != null && ((LoopViewPager<?>) v).getAdapter().getCount() == pictures * 1000);
    }
}
