/*
 * Exercises the find-password screen against the stub server: reset by phone and the e-mail tab.
 * setUp resets the server and stores an empty UserInfo, so nobody is logged in. login() drives a
 * fresh LoginActivity and reports whether it finished (success) or showed a toast (refusal).
 * requestCode() taps the code button and waits for the countdown. SMS codes are read straight from
 * the server's dev endpoint.
 */
package com.zalsabex.android.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalsabex.android.client.Details;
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

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    /**
     * The phone tied to the "demo" account, since resetting by it changes that account's password.
     * 13900000001 below is one with no account.
     */
    private static final String TEL = "13800000001";
    /**
     * The current screen, replaced as the flow moves between activities.
     */
    private android.app.Activity mScreen;

    @Before
    public void setUp() {
        StubServer.reset();
        DataHelper.setUserInfo(new UserInfo(), false);
    }

    private boolean login(String password) {
        mScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screen.type(mScreen, R.id.login_username_edit, "demo");
        Screen.type(mScreen, R.id.login_password_edit, password);
        // Clearing toasts first means any toast after the click comes from this attempt.
        ShadowToast.reset();
        Screen.click(mScreen, R.id.login_btn);
        // Captured so the wait keeps watching this login screen even if mScreen is reassigned.
        android.app.Activity login = mScreen;
        Screen.waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        // A finished screen means the login succeeded; a toast alone means it was refused.
        return login.isFinishing();
    }

    private void requestCode() {
        Screen.click(mScreen, R.id.find_password_phone_get_idcode);
        // A label of "59" means the code was sent and the countdown has started.
        Screen.waitFor(() -> "59".equals(Screen.text(mScreen, R.id.find_password_phone_get_idcode)));
    }

    /** The login screen's "forgot" link, code, check, new password; then the new password logs in, the old one not. */
    @Test
    public void resetByPhoneChangesLoginPassword() {
        // Proves the old password works before the reset, then logs out again.
        assertTrue(login("demo123"));
        DataHelper.setUserInfo(new UserInfo(), false);
        mScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screen.click(mScreen, R.id.login_forget);

        mScreen = Details.next(mScreen, FindPasswordActivity.class);
        Screen.type(mScreen, R.id.find_password_phone_num, TEL);
        requestCode();
        // The code the server issued for this phone.
        Screen.type(mScreen, R.id.find_password_phone_idcode, StubServer.smsCode(TEL));
        Screen.click(mScreen, R.id.find_password_phone_btn);
        View confirm = mScreen.findViewById(R.id.find_password_phone_confirm_frame);
        Screen.waitFor(confirm::isShown);
        Screen.type(mScreen, R.id.find_password_phone_newnum, "fresh456");
        Screen.type(mScreen, R.id.find_password_phone_confirm_newnum, "fresh456");
        Screen.click(mScreen, R.id.find_password_phone_newnum_btn);
        View success = mScreen.findViewById(R.id.modify_password_success_frame);
        Screen.waitFor(success::isShown);
        // The success frame replaces the tabs.
        assertFalse(mScreen.findViewById(R.id.tab_find_password_frame).isShown());

        assertFalse(login("demo123"));
        // The old password is now refused with the server's message.
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(login("fresh456"));
    }

    /** Rules: empty fields, an unknown phone, a wrong code and a confirmation that differs. */
    @Test
    public void resetByPhoneChecksAndRefusals() {
        mScreen = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        Screen.click(mScreen, R.id.find_password_phone_get_idcode);
        // An empty phone is refused at once, with no request, so no wait is needed.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        Screen.type(mScreen, R.id.find_password_phone_num, "13900000001");
        Screen.click(mScreen, R.id.find_password_phone_get_idcode);
        // An unknown phone is refused by the server; the reply arrives asynchronously, so the test
        // waits for the toast.
        Screen.waitForToast("Code not sent,No account uses this phone number");

        Screen.type(mScreen, R.id.find_password_phone_num, TEL);
        Screen.click(mScreen, R.id.find_password_phone_btn);
        // An empty code is refused locally.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        requestCode();
        String code = StubServer.smsCode(TEL);
        // Picks a code that differs from the issued one: 000001 if the issued code is 000000, else
        // 000000.
        Screen.type(mScreen, R.id.find_password_phone_idcode, code.equals("000000") ? "000001" : "000000");
        Screen.click(mScreen, R.id.find_password_phone_btn);
        Screen.waitForToast("Not verified,Wrong verification code");
        // A wrong code never shows the new-password frame.
        assertFalse(mScreen.findViewById(R.id.find_password_phone_confirm_frame).isShown());

        requestCode();
        Screen.type(mScreen, R.id.find_password_phone_idcode, StubServer.smsCode(TEL));
        Screen.click(mScreen, R.id.find_password_phone_btn);
        View confirm = mScreen.findViewById(R.id.find_password_phone_confirm_frame);
        Screen.waitFor(confirm::isShown);
        Screen.click(mScreen, R.id.find_password_phone_newnum_btn);
        // An empty new password is refused locally.
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        Screen.type(mScreen, R.id.find_password_phone_newnum, "a1");
        Screen.type(mScreen, R.id.find_password_phone_confirm_newnum, "a2");
        Screen.click(mScreen, R.id.find_password_phone_newnum_btn);
        assertEquals(mScreen.getString(R.string.confirm_password_error), ShadowToast.getTextOfLatestToast());
        // A mismatched confirmation clears the confirmation field and leaves the success frame
        // hidden.
        assertEquals("", Screen.text(mScreen, R.id.find_password_phone_confirm_newnum));
        assertFalse(mScreen.findViewById(R.id.modify_password_success_frame).isShown());
    }

    /** The e-mail tab asks the server for its page and opens it in the browser. */
    @Test
    public void emailTabOpensServerPageInBrowser() {
        mScreen = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        Screen.click(mScreen, R.id.tab_find_password_email);
        // The screen asks the server for the page first, so the browser intent arrives later and
        // the test waits for it.
        Screen.waitFor(() -> shadowOf(mScreen).peekNextStartedActivity() != null);
        Intent browser = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/page/password-email"));
    }
}
