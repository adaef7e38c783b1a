/*
 * Robolectric tests of the like button on comment rows in case and course discussions, plus
 * refusals of a like and a favourite. like taps the row's like frame, polls until the count
 * reaches the expected text after the reload, and checks that no dialog is left showing. The
 * refusal test logs in an unknown user and checks the toast and that the count and the star are
 * unchanged.
 */
package com.zalsabex.android.client.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zalsabex.android.client.Details;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Liking a comment (54 on a case, 75 on a course) turns the icon and count after the reload; refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Details.TALL)
public class CommentAdapterTest {

    @Before
    public void seed() {
        StubServer.reset();
    }

    /**
     * The row is looked up again each time because the reload can put new views in the list, so a
     * row kept from before the tap may be stale.
     */
    private static View like(Activity detail, String text, String expected) {
        Details.row(detail, text).findViewById(R.id.comment_zan_btn_frame).performClick();
        Screen.waitFor(() -> expected.equals(Screen.text(Details.row(detail, text), R.id.comment_zan_count)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return Details.row(detail, text);
    }

    @Test
    public void likeOnCaseAndCourseCommentTurnsIconAndCountAfterReload() {
        Details.login("1");
        Activity detail = Details.openCase();
        View row = like(detail, "ECG straight away", "1");
        // The icon turns liked and the liker's name is shown in the row.
        assertEquals(R.drawable.zaned, Details.drawableRes(row.findViewById(R.id.comment_zan)));
        assertTrue(Screen.shows(row, "Demo User"));

        detail = Details.openCourse();
        row = like(detail, "axis", "1");
        assertEquals(R.drawable.zaned, Details.drawableRes(row.findViewById(R.id.comment_zan)));
    }

    @Test
    public void refusedLikeOrFavouriteIsToastedAndChangesNothing() {
        // Uid 99 is one the stub refuses with "Unknown user".
        Details.login("99");
        Activity detail = Details.openCase();
        Details.row(detail, "troponin").findViewById(R.id.comment_zan_btn_frame).performClick();
        Screen.waitForToast("Unknown user");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The count stays at its earlier 1.
        assertEquals("1", Screen.text(Details.row(detail, "troponin"), R.id.comment_zan_count));

        // Clearing the toasts makes the next wait need a new toast, not the one left from the
        // like.
        ShadowToast.reset();
        detail.findViewById(R.id.discuss_detail_fav).performClick();
        Screen.waitForToast("Unknown user");
        // The star keeps its not-favourite icon.
        assertEquals(R.drawable.fav, Details.drawableRes(detail.findViewById(R.id.discuss_detail_fav)));
    }
}
