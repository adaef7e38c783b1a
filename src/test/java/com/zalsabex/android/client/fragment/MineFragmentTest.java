/*
 * Tests the Mine tab of the main activity, logged in as user 1 against the stub server. It checks
 * the profile loaded by action 21 with its avatar and the five menu rows. It also checks log out,
 * which clears the user, notifies observers, returns to home and makes the tab ask for a login
 * again.
 */
package com.zalsabex.android.client.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zalsabex.android.client.Details;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.activity.LoginActivity;
import com.zalsabex.android.client.activity.MainActivity;
import com.zalsabex.android.client.utils.DataHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * The main activity with the Mine tab open and the profile shown, set before each test.
     */
    private MainActivity mMain;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        Details.login("1");
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.rb_mine).performClick();
        // The username view may not exist until the fragment is built, so it is checked for null
        // before its text is read.
        Screen.waitFor(() -> mMain.findViewById(R.id.mine_username) != null
                && "Demo".equals(Screen.text(mMain, R.id.mine_username)));
    }

    /** Mine shows the profile from action 21 (nickname first) and the five rows. */
    @Test
    public void mineShowsProfileAndRows() {
        assertTrue(mMain.getSupportFragmentManager().findFragmentByTag(MineFragment.TAG).isVisible());
        // The stored user points to the avatar picture served by the stub.
        assertTrue(DataHelper.getUserInfo().head_image.endsWith("/media/blue.png"));
        ImageView avatar = mMain.findViewById(R.id.mine_avatar);
        // the round cut of the 160x120 picture, not the placeholder
        Screen.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 120);
        // The dump of the whole content area is the failure message, so a missing row shows what
        // was on screen.
        String screen = Screen.dump(mMain.findViewById(R.id.main_content));
        for (int id : new int[] {R.string.mine_info, R.string.mine_message, R.string.mine_course, R.string.mine_fav, R.string.logout}) {
            assertTrue(screen, screen.contains(mMain.getString(id)));
        }
    }

    /** Log out clears the user, notifies, returns home; Mine then asks for a login again. */
    @Test
    public void logoutReturnsHomeAndMineAsksLogin() {
        List<Object> notes = new ArrayList<>();
        // Collects every notification sent through the application's observable.
        SkinApplication.getInstance().observable.addObserver((o, data) -> notes.add(data));
        mMain.findViewById(R.id.mine_logout_frame).performClick();
        // Runs the work that the logout posted on the main looper before its effects are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DataHelper.isLogin());
        assertTrue(notes.contains("login_notify"));
        assertTrue(((RadioButton) mMain.findViewById(R.id.rb_home)).isChecked());
        assertTrue(mMain.getSupportFragmentManager().findFragmentByTag("home").isVisible());

        // Logged out, the Mine tab starts the login screen for a result instead of showing itself.
        mMain.findViewById(R.id.rb_mine).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(mMain).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
