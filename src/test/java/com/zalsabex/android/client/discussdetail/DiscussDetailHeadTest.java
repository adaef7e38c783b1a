/*
 * Robolectric tests of the star in the discussion head for a case and a course. A favourites
 * screen is opened first and left behind; each toggle taps the star, polls until the icon turns,
 * checks the flag of the last NotifyFavChange sent through the application's observable, and polls
 * the favourites screen until the title appears or goes.
 */
package com.zalsabex.android.client.discussdetail;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalsabex.android.client.Details;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.activity.MyFavActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The star in the head toggles the favourite (61 case, 72 course) and the favourites list follows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Details.TALL)
public class DiscussDetailHeadTest {

    /**
     * The collect flag of each favourite notification, in the order they came.
     */
    private final List<Boolean> mNotified = new ArrayList<>();

    @Before
    public void seed() {
        StubServer.reset();
        // Only NotifyFavChange messages are recorded; other messages on the shared observable are
        // ignored.
        SkinApplication.getInstance().observable.addObserver((o, data) -> {
            if (data instanceof DiscussDetailHead.NotifyFavChange) {
                mNotified.add(((DiscussDetailHead.NotifyFavChange) data).collect);
            }
        });
    }

    /** Taps the star, waits for the icon to turn and checks the favourites list that stays open behind. */
    private void toggle(Activity detail, Activity favs, int icon, String title, boolean listed) {
        detail.findViewById(R.id.discuss_detail_fav).performClick();
        Screen.waitFor(() -> Details.drawableRes(detail.findViewById(R.id.discuss_detail_fav)) == icon);
        // The latest notification must say added when the title should be listed, and removed
        // otherwise.
        assertEquals(listed, mNotified.get(mNotified.size() - 1));
        // The favourites screen is never reopened, so this checks that it follows the
        // notification.
        Screen.waitFor(() -> Screen.shows(favs.getWindow().getDecorView(), title) == listed);
    }

    private static Activity favourites(boolean courses) {
        Activity favs = Robolectric.buildActivity(MyFavActivity.class).setup().get();
        if (courses) {
            // The review tab is where course favourites are listed.
            favs.findViewById(R.id.tab_review).performClick();
        }
        // It starts empty, so the later checks see only what the toggles add.
        Screen.waitFor(() -> favs.findViewById(R.id.fav_no_data).isShown());
        return favs;
    }

    @Test
    public void starOnCaseAndCourseAddsToAndRemovesFromFavourites() {
        Details.login("1");
        Activity favs = favourites(false);
        Activity detail = Details.openCase();
        assertEquals(R.drawable.fav, Details.drawableRes(detail.findViewById(R.id.discuss_detail_fav)));
        toggle(detail, favs, R.drawable.faved, "Chest pain at night", true);
        toggle(detail, favs, R.drawable.fav, "Chest pain at night", false);

        favs = favourites(true);
        detail = Details.openCourse();
        toggle(detail, favs, R.drawable.faved, "Reading an ECG", true);
        toggle(detail, favs, R.drawable.fav, "Reading an ECG", false);
        // Two toggles on the case and two on the course give four notifications.
        assertEquals(4, mNotified.size());
    }

}
