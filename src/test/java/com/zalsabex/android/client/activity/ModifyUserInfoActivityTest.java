/*
 * Robolectric tests that seed a logged-in user with a known nickname, phone and e-mail, open the
 * user centre, and tap its rows to reach the edit screen for each field. Each test builds
 * ModifyUserInfoActivity from the intent that the row started, types a value or a texted code,
 * saves, and checks both the stored UserInfo and what the user centre's list shows afterwards.
 * Refused input, whether empty, a bad e-mail or a wrong code, must keep the edit screen open and
 * leave the stored value as it was.
 */
package com.zalsabex.android.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.bean.UserInfo;
import com.zalsabex.android.client.utils.DataHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Nickname and e-mail (action 32), phone number (actions 40 and 42), from the user centre's rows. */
@RunWith(RobolectricTestRunner.class)
public class ModifyUserInfoActivityTest {

    /**
     * Differs from the seeded 13800000001, so a successful change is visible in the stored user.
     */
    private static final String NEW_TEL = "13900000009";

    private UserCenterActivity mCenter;
    private ListView mList;

    @Before
    public void seed() {
        StubServer.reset();
        UserInfo u = new UserInfo();
        u.uid = "1";
        u.username = "demo";
        u.nickname = "Demo";
        u.tel = "13800000001";
        u.email = "demo@example.com";
        // Every test starts from these stored values, since the seed runs before each one.
        DataHelper.setUserInfo(u, false);
        mCenter = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        mList = mCenter.findViewById(R.id.user_center_listview);
    }

    /** Taps a user-centre row and opens the edit screen it starts. */
    private ModifyUserInfoActivity open(int row, int type) {
        // As the tests use them, row 1 edits the nickname, row 2 the phone and row 3 the e-mail;
        // the started intent must carry the matching MODIFY_TYPE.
        shadowOf(mList).performItemClick(row);
        Intent intent = shadowOf(mCenter).getNextStartedActivity();
        assertEquals(type, intent.getIntExtra(ModifyUserInfoActivity.MODIFY_TYPE, 0));
        return Robolectric.buildActivity(ModifyUserInfoActivity.class, intent).setup().get();
    }

    @Test
    public void nicknameAndEmailAreSavedAndShownOnUserCentre() {
        // The nickname and the e-mail are saved one after the other on two screens opened from the
        // same user centre.
        ModifyUserInfoActivity screen = open(1, ModifyUserInfoActivity.MODIFY_TYPE_NICKNAME);
        Screen.type(screen, R.id.modify_user_info_edit, "Dr Demo");
        screen.findViewById(R.id.modify_user_info_save).performClick();
        Screen.waitFor(screen::isFinishing);
        assertEquals("Dr Demo", DataHelper.getUserInfo().nickname);

        screen = open(3, ModifyUserInfoActivity.MODIFY_TYPE_EMAIL);
        Screen.type(screen, R.id.modify_user_info_edit, "dr.demo@example.com");
        screen.findViewById(R.id.modify_user_info_save).performClick();
        Screen.waitFor(screen::isFinishing);
        assertEquals("dr.demo@example.com", DataHelper.getUserInfo().email);
        // The user centre's list refreshes with both new values while it stays open.
        Screen.waitFor(() -> Screen.shows(mList, "Dr Demo") && Screen.shows(mList, "dr.demo@example.com"));
    }

    @Test
    public void emptyOrRefusedValueKeepsTheScreenOpen() {
        ModifyUserInfoActivity screen = open(3, ModifyUserInfoActivity.MODIFY_TYPE_EMAIL);
        screen.findViewById(R.id.modify_user_info_save).performClick();
        // An empty field is refused locally with a toast, before any request.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        Screen.type(screen, R.id.modify_user_info_edit, "not-an-address");
        screen.findViewById(R.id.modify_user_info_save).performClick();
        // A value the server rejects shows the server's message, and the stored e-mail stays
        // unchanged.
        Screen.waitForToast("Invalid e-mail address");
        assertFalse(screen.isFinishing());
        assertEquals("demo@example.com", DataHelper.getUserInfo().email);
    }

    @Test
    public void phoneIsChangedWithTheTextedCode() {
        ModifyUserInfoActivity screen = open(2, ModifyUserInfoActivity.MODIFY_TYPE_PHONE);
        TextView getCode = screen.findViewById(R.id.modify_user_info_get_idcode);
        Screen.type(screen, R.id.modify_user_info_phone, NEW_TEL);
        getCode.performClick();
        // The button turning to "59" shows that the code was sent and the countdown started.
        Screen.waitFor(() -> getCode.getText().toString().equals("59"));

        // On the phone screen, the edit field takes the texted code, read from the stub for the
        // new number.
        Screen.type(screen, R.id.modify_user_info_edit, StubServer.smsCode(NEW_TEL));
        screen.findViewById(R.id.modify_user_info_save).performClick();
        Screen.waitFor(screen::isFinishing);
        // The success toast is the server's text, shown just before the screen finishes.
        assertEquals("Phone number changed", ShadowToast.getTextOfLatestToast());
        assertEquals(NEW_TEL, DataHelper.getUserInfo().tel);
        // The new number also reaches the open user centre's list.
        Screen.waitFor(() -> Screen.shows(mList, NEW_TEL));
    }

    @Test
    public void wrongCodeShowsServerMessageAndKeepsPhone() {
        ModifyUserInfoActivity screen = open(2, ModifyUserInfoActivity.MODIFY_TYPE_PHONE);
        Screen.type(screen, R.id.modify_user_info_phone, NEW_TEL);
        TextView getCode = screen.findViewById(R.id.modify_user_info_get_idcode);
        getCode.performClick();
        Screen.waitFor(() -> getCode.getText().toString().equals("59"));
        // Any text other than the issued code is refused by the server.
        Screen.type(screen, R.id.modify_user_info_edit, "wrong");
        screen.findViewById(R.id.modify_user_info_save).performClick();
        // The shown message joins the failure text and the server's reason with a comma.
        Screen.waitForToast("Phone number not changed,Wrong verification code");
        assertFalse(screen.isFinishing());
        assertEquals("13800000001", DataHelper.getUserInfo().tel);
    }
}
