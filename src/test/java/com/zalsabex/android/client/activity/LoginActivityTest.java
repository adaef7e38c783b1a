/*
 * Robolectric tests of the login screen and its two registration forms, one by username and e-mail
 * and one by phone with a texted code. They check the toast for each missing field, the server's
 * refusals, the user stored through DataHelper and the activity result. setUp resets the stub
 * server, replaces the stored user and builds a fresh LoginActivity before every test;
 * openRegister switches to registration and, if asked, to the phone frame. Some tests also build
 * MainActivity to check that its Mine tab starts login for a result and reacts to OK or cancel.
 * The phone tests read the issued code from the stub server and advance the main looper to drive
 * the 60-second countdown.
 */
package com.zalsabex.android.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.bean.UserInfo;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Kept so that a test can take the same activity through pause, stop and destroy.
     */
    private ActivityController<LoginActivity> mController;
    private LoginActivity mLogin;

    @Before
    public void setUp() {
        StubServer.reset();
        // An empty UserInfo replaces whatever user an earlier test stored.
        DataHelper.setUserInfo(new UserInfo(), false);
        mController = Robolectric.buildActivity(LoginActivity.class).setup();
        mLogin = mController.get();
    }

    private void openRegister(boolean phone) {
        // The switch opens the username/e-mail form; phone_register then moves to the phone frame.
        Screen.click(mLogin, R.id.login_switch);
        if (phone) {
            Screen.click(mLogin, R.id.phone_register);
        }
    }

    /**
     * Mine while logged out opens login for a result; a login stores the user and opens Mine. The cached
     * reply's file name holds no password.
     */
    @Test
    public void loginFromMineTabOpensMine() {
        // Built while logged out, so tapping Mine starts LoginActivity for a result instead of
        // showing the Mine fragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        List<Object> notes = new ArrayList<>();
        // Every notification's data is recorded, so the test can check that a login broadcast
        // "login_notify".
        SkinApplication.getInstance().observable.addObserver((o, data) -> notes.add(data));

        // The login is built from the exact intent MainActivity sent, so it runs as MainActivity
        // launched it.
        mLogin = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        Screen.type(mLogin, R.id.login_username_edit, "demo");
        Screen.type(mLogin, R.id.login_password_edit, "demo123");
        Screen.click(mLogin, R.id.login_btn);
        // The login reply arrives asynchronously, and the screen finishes only once it is handled.
        Screen.waitFor(mLogin::isFinishing);
        assertEquals("1", DataHelper.getUid());
        assertTrue(notes.contains("login_notify"));
        assertEquals(Activity.RESULT_OK, shadowOf(mLogin).getResultCode());
        File cache = FileUtils.getApiCacheDir();
        // The cache file name contains "login_" but must not contain the typed password "demo123".
        Screen.waitFor(() -> String.join(" ", cache.list()).contains("login_"));
        assertFalse(String.join(" ", cache.list()).contains("demo123"));

        // Robolectric does not hand the result back on its own, so it is delivered to MainActivity
        // by hand.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The Mine fragment is created lazily, so the wait first needs the view to exist and then
        // needs it to show the nickname "Demo".
        Screen.waitFor(() -> main.findViewById(R.id.mine_username) != null
                && "Demo".equals(Screen.text(main, R.id.mine_username)));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mine").isVisible());
    }

    /** Checks: an empty field names its hint; the server's refusal is shown; a cancel returns to the last tab. */
    @Test
    public void loginChecksFieldsAndShowsRefusal() {
        // With both fields empty, the username is checked first; the password toast appears only
        // once a username is typed.
        Screen.click(mLogin, R.id.login_btn);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        Screen.type(mLogin, R.id.login_username_edit, "demo");
        Screen.click(mLogin, R.id.login_btn);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        Screen.type(mLogin, R.id.login_password_edit, "nope");
        Screen.click(mLogin, R.id.login_btn);
        // The stub's refusal text reaches a toast, and the screen stays open with no stored login.
        Screen.waitForToast("Wrong password");
        assertFalse(mLogin.isFinishing());
        assertFalse(DataHelper.isLogin());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Course is the tab chosen before Mine, so a cancelled login must leave Course checked.
        main.findViewById(R.id.rb_course).performClick();
        main.findViewById(R.id.rb_mine).performClick();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_course)).isChecked());
    }

    /** The username/e-mail form registers, stores the new user and returns RESULT_OK. */
    @Test
    public void registerWithUsernameLogsIn() {
        // The username/e-mail form is used, not the phone frame.
        openRegister(false);
        Screen.type(mLogin, R.id.register_normal_username, "bob");
        Screen.type(mLogin, R.id.register_normal_password, "bob123");
        Screen.type(mLogin, R.id.register_normal_confirm_password, "bob123");
        Screen.type(mLogin, R.id.register_normal_phone, "13900000009");
        Screen.type(mLogin, R.id.register_normal_email, "bob@example.com");
        ((CheckBox) mLogin.findViewById(R.id.register_normal_checkbox)).setChecked(true);
        // The stub assigns the new account uid "3", which is stored together with the username.
        Screen.click(mLogin, R.id.register_normal_btn);
        Screen.waitFor(mLogin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(mLogin).getResultCode());
        assertEquals("bob", DataHelper.getUserInfo().username);
        assertEquals("3", DataHelper.getUid());
    }

    /** Rules: unticked agreement ignores the tap; first empty field; mismatch clears the confirmation; refusal. */
    @Test
    public void registerFormRules() {
        openRegister(false);
        Screen.type(mLogin, R.id.register_normal_username, "demo");
        // With the agreement unticked, the tap shows no toast at all, so the form is never
        // checked.
        Screen.click(mLogin, R.id.register_normal_btn);
        assertNull(ShadowToast.getTextOfLatestToast());

        ((CheckBox) mLogin.findViewById(R.id.register_normal_checkbox)).setChecked(true);
        // Ticking one form's agreement also ticks the phone frame's, so the two boxes stay in
        // step.
        assertTrue(((CheckBox) mLogin.findViewById(R.id.register_phone_checkbox)).isChecked());
        Screen.type(mLogin, R.id.register_normal_phone, "13900000009");
        // Username and phone are filled, so the password is the first empty field.
        Screen.click(mLogin, R.id.register_normal_btn);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        Screen.type(mLogin, R.id.register_normal_password, "x1");
        Screen.click(mLogin, R.id.register_normal_btn);
        // The e-mail is checked before the confirmation.
        assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
        Screen.type(mLogin, R.id.register_normal_email, "new@example.com");
        Screen.type(mLogin, R.id.register_normal_confirm_password, "x2");
        Screen.click(mLogin, R.id.register_normal_btn);
        // A mismatched confirmation shows the error and clears only the confirmation field.
        assertEquals(mLogin.getString(R.string.confirm_password_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", Screen.text(mLogin, R.id.register_normal_confirm_password));
        Screen.type(mLogin, R.id.register_normal_confirm_password, "x1");
        // Every field is now valid locally, so the refusal comes from the server, because "demo"
        // already exists.
        Screen.click(mLogin, R.id.register_normal_btn);
        Screen.waitForToast("This username is already taken");
        assertFalse(DataHelper.isLogin());
    }

    /** By phone: the code button starts the countdown, the issued code registers and logs in. */
    @Test
    public void registerByPhoneLogsIn() {
        // The phone frame is used.
        openRegister(true);
        Screen.type(mLogin, R.id.register_phone_num, "13900000008");
        Screen.click(mLogin, R.id.register_phone_get_idcode);
        // The button text turning to "59" shows that the code was sent and the countdown began.
        Screen.waitFor(() -> Screen.text(mLogin, R.id.register_phone_get_idcode).equals("59"));
        // The stub server keeps the code it issued per number, so the test types exactly that
        // code.
        Screen.type(mLogin, R.id.register_phone_idcode, StubServer.smsCode("13900000008"));
        Screen.type(mLogin, R.id.register_phone_password, "pw8");
        Screen.type(mLogin, R.id.register_phone_confirm_password, "pw8");
        ((CheckBox) mLogin.findViewById(R.id.register_phone_checkbox)).setChecked(true);
        Screen.click(mLogin, R.id.register_phone_btn);
        Screen.waitFor(mLogin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(mLogin).getResultCode());
        assertEquals("13900000008", DataHelper.getUserInfo().tel);

        // After the activity is destroyed, the button shows its normal label again instead of a
        // count.
        mController.pause().stop().destroy();
        assertEquals(mLogin.getString(R.string.get_idcode), Screen.text(mLogin, R.id.register_phone_get_idcode));
    }

    /** Rules: the countdown blocks a second code for 60 s; a registered phone and a wrong code are refused. */
    @Test
    public void phoneCodeCountdownAndRefusals() {
        openRegister(true);
        Screen.click(mLogin, R.id.register_phone_get_idcode);
        // An empty number is rejected locally before any request is made.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        Screen.type(mLogin, R.id.register_phone_num, "13800000001");
        Screen.click(mLogin, R.id.register_phone_get_idcode);
        // 13800000001 is already registered, so the server refuses, and the button keeps its label
        // with no countdown.
        Screen.waitForToast("Code not sent,This phone number is already registered");
        assertEquals(mLogin.getString(R.string.get_idcode), Screen.text(mLogin, R.id.register_phone_get_idcode));

        Screen.type(mLogin, R.id.register_phone_num, "13900000007");
        Screen.click(mLogin, R.id.register_phone_get_idcode);
        Screen.waitFor(() -> Screen.text(mLogin, R.id.register_phone_get_idcode).equals("59"));
        String code = StubServer.smsCode("13900000007");
        // Thirty seconds of looper time bring the count from 59 to 29.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("29", Screen.text(mLogin, R.id.register_phone_get_idcode));
        // A tap during the countdown issues no new code, since the stored code is the same 30 s
        // later.
        Screen.click(mLogin, R.id.register_phone_get_idcode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(code, StubServer.smsCode("13900000007"));
        // One more second, 61 in all since the request, and the countdown has ended with the label
        // restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(mLogin.getString(R.string.get_idcode), Screen.text(mLogin, R.id.register_phone_get_idcode));

        ((CheckBox) mLogin.findViewById(R.id.register_phone_checkbox)).setChecked(true);
        Screen.click(mLogin, R.id.register_phone_btn);
        // The empty code is caught before the password fields are checked.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // A code is picked that surely differs from the issued one: "000001" if the stub issued
        // "000000", otherwise "000000".
        Screen.type(mLogin, R.id.register_phone_idcode, code.equals("000000") ? "000001" : "000000");
        Screen.type(mLogin, R.id.register_phone_password, "pw7");
        Screen.type(mLogin, R.id.register_phone_confirm_password, "pw7");
        Screen.click(mLogin, R.id.register_phone_btn);
        // Only the server can tell that the code is wrong, so its message arrives asynchronously.
        Screen.waitForToast("Wrong verification code");
        assertFalse(DataHelper.isLogin());
    }

    /** The agreement link of either register frame opens the agreement, loaded from the server. */
    @Test
    public void agreementLinkShowsServerAgreement() {
        openRegister(true);
        // The phone frame's link is tapped first, then the switch to the username form and that
        // form's link.
        Screen.click(mLogin, R.id.register_phone_agreement);
        Screen.click(mLogin, R.id.normal_register);
        Screen.click(mLogin, R.id.register_normal_agreement);
        // Started intents are taken in order, so the first is from the phone frame and the second
        // from the username form.
        Intent first = shadowOf(mLogin).getNextStartedActivity();
        Intent second = shadowOf(mLogin).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(WebViewActivity.class.getName(), second.getComponent().getClassName());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, second).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        // The agreement is fetched from the stub and loaded as HTML through loadDataWithBaseURL,
        // which the shadow records.
        Screen.waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("This agreement is between you and the service"));
        assertTrue(Screen.shows(web.getWindow().getDecorView(), "用户协议"));
    }
}
