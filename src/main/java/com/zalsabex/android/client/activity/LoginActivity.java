/*
 * Hosts a login frame and a register frame in one layout and shows one at a time. Which one is
 * showing is kept only as the register frame's visibility, which the switch button, showRegister
 * and onBackPressed all read or write. BaseActivity's onCreate runs init before any click or back
 * press can arrive, so the four view fields are set by then. requestData has nothing to load,
 * because the frames do their own work.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.user.LoginFrame;
import com.zalsabex.android.client.user.RegisterFrame;

/**
 * 登录 / 注册 / Login and registration. The frames do the work and call setResult(RESULT_OK) and
 * finish() on this activity; the title-bar button (login_switch) switches between them.
 */
public class LoginActivity extends BaseActivity {

    private LoginFrame mLoginFrame;
    private RegisterFrame mRegisterFrame;
    private TextView mTitleView;
    private TextView mSwitchView;

    public static void launch(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Without an activity there is no task to start into, so a context such as the application
        // needs NEW_TASK or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The caller gets RESULT_OK after a successful login or registration. */
    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_login;
    }

    @Override
    protected int getChildContentId() {
        return 0;
    }

    @Override
    protected void init() {
        mLoginFrame = getViewById(R.id.login_frame);
        mRegisterFrame = getViewById(R.id.register_frame);
        mTitleView = getViewById(R.id.login_title);
        mSwitchView = getViewById(R.id.login_switch);
        mSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles: a hidden register frame means switch to registration, and a
                // visible one means return to login.
                showRegister(mRegisterFrame.getVisibility() != View.VISIBLE);
            }
        });
    }

    /**
     * Keeps the frames, the heading and the button in step. The button always names the other
     * mode, so in register mode it reads login and the title reads register.
     */
    private void showRegister(boolean register) {
        mLoginFrame.setVisibility(register ? View.GONE : View.VISIBLE);
        mRegisterFrame.setVisibility(register ? View.VISIBLE : View.GONE);
        mTitleView.setText(register ? R.string.register : R.string.login);
        mSwitchView.setText(register ? R.string.login : R.string.register);
    }

    @Override
    protected void requestData() {
    }

    @Override
    public void onBackPressed() {
        // Back from registration returns to login first.
        if (mRegisterFrame != null && mRegisterFrame.getVisibility() == View.VISIBLE) {
            showRegister(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where init never assigned the frame. The frame's teardown
        // runs after the base class has dismissed the loading dialog.
        if (mRegisterFrame != null) {
            mRegisterFrame.onDestory();
        }
    }

    @Override
    public String getActivityName() {
        return LoginActivity.class.getSimpleName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
