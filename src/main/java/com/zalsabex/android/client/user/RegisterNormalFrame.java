/*
 * Registers an account from the username, password, phone and email fields of an inflated layout,
 * and keeps its agreement checkbox in step with a RegisterPhoneFrame. onFinishInflate binds the
 * child views and listeners. A tap on the register button runs the checks in onClick, and then
 * register() posts the fields as one JSON string. On success it stores the parsed UserInfo and
 * finishes the hosting BaseActivity with RESULT_OK. setRegisterPhoneFrame wires in the peer frame,
 * and from then on the checkbox listener forwards every change to it.
 */
package com.zalsabex.android.client.user;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.BaseActivity;
import com.zalsabex.android.client.activity.WebViewActivity;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.UserInfo;
import com.zalsabex.android.client.parser.LoginParser;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.utils.LogInfo;
import com.zalsabex.android.client.utils.ToastUtils;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.VolleyResponse;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNormalFrame extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private EditText mUserNameEdit;
    private EditText mPasswordEdit;
    private EditText mConfirmPasswordEdit;
    private EditText mPhoneEdit;
    private EditText mEmailEdit;
    private View mRegisterBtn;
    private CheckBox mCheckBox;

    public RegisterNormalFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each id must exist in the inflated layout; findViewById returns null for a missing id,
        // and the setOnClickListener calls below would then throw.
        mUserNameEdit = findViewById(R.id.register_normal_username);
        mPasswordEdit = findViewById(R.id.register_normal_password);
        mConfirmPasswordEdit = findViewById(R.id.register_normal_confirm_password);
        mPhoneEdit = findViewById(R.id.register_normal_phone);
        mEmailEdit = findViewById(R.id.register_normal_email);
        mRegisterBtn = findViewById(R.id.register_normal_btn);
        mCheckBox = findViewById(R.id.register_normal_checkbox);

        mRegisterBtn.setOnClickListener(this);
        findViewById(R.id.register_normal_agreement).setOnClickListener(this);

        // Only the button background changes between the enabled and disabled drawables; the
        // button stays clickable, and onClick enforces the agreement instead.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mRegisterBtn.setBackgroundResource(isChecked ? R.drawable.login_bg : R.drawable.register_btn_disable);

                // Keep the agreement checkbox of the phone registration frame in sync
                if (registerPhoneFrame != null) {
                    // This cannot loop: CompoundButton.setChecked notifies listeners only when the
                    // state actually changes, so the peer's echo back into changeCheckStatus ends
                    // at once.
                    registerPhoneFrame.changeCheckStatus(isChecked);
                }
            }
        });
    }

    /**
     * Stays null until setRegisterPhoneFrame is called; until then checkbox changes stay local to
     * this frame.
     */
    private RegisterPhoneFrame registerPhoneFrame;

    public void setRegisterPhoneFrame(RegisterPhoneFrame phoneFrame) {
        registerPhoneFrame = phoneFrame;
    }

    /**
     * Called by the peer frame; if the state differs, this frame's own listener fires and updates
     * the button background.
     */
    public void changeCheckStatus(boolean isChecked) {
        mCheckBox.setChecked(isChecked);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_normal_btn:

                // Without the agreement ticked the tap is ignored and no message is shown.
                if (!mCheckBox.isChecked()) {
                    return;
                }

                // The fields are checked in order and checking stops at the first empty one, so at
                // most one prompt appears per tap.
                if (!checkValue(mUserNameEdit)) {
                    return;
                }

                if (!checkValue(mPasswordEdit)) {
                    return;
                }

                if (!checkValue(mPhoneEdit)) {
                    return;
                }

                if (!checkValue(mEmailEdit)) {
                    return;
                }

                // The confirm field never goes through checkValue; an empty confirm cannot equal
                // the non-empty password checked above, so it ends up here. On a mismatch only the
                // confirm field is cleared.
                if (!TextUtils.equals(mConfirmPasswordEdit.getText(), mPasswordEdit.getText())) {
                    ToastUtils.showToast(R.string.confirm_password_error);
                    mConfirmPasswordEdit.setText("");
                    return;
                }

                register();

                break;
            case R.id.register_normal_agreement:
                WebViewActivity.launchAgreement(mContext);
                break;
        }
    }

    /**
     * The hint is substituted into the please_input format string, so an empty field hinted Email
     * gets that text with Email filled in. Whitespace-only input counts as filled.
     */
    private boolean checkValue(EditText editText) {
        if (TextUtils.isEmpty(editText.getText())) {
            ToastUtils.showToast(String.format(mContext.getString(R.string.please_input), editText.getHint()));
            return false;
        }
        return true;
    }

    /**
     * The casts require the view's context to be a BaseActivity, or they throw ClassCastException.
     * The loading dialog shown first is dismissed in the callback on both success and failure.
     */
    private void register() {

        ((BaseActivity) getContext()).showLoadingDialog();

        // All four fields travel as a single JSON string under the one post parameter named
        // params.
        JSONObject paramJson = new JSONObject();

        try {
            paramJson.put("username", mUserNameEdit.getText().toString());
            paramJson.put("password", mPasswordEdit.getText().toString());
            paramJson.put("tel", mPhoneEdit.getText().toString());
            paramJson.put("email", mEmailEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new HttpRequest<UserInfo>()
                .setUrl("12")
                .addPostParam("params", paramJson.toString())
                .setParser(new LoginParser())
                .setCallback(new SimpleResponse<UserInfo>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<UserInfo> request, UserInfo result, DataHull hull, VolleyResponse.NetworkResponseState responseState) {
                        ((BaseActivity) getContext()).dismissLoadingDialog();

                        // On success the UserInfo is saved through DataHelper before the activity
                        // finishes. Otherwise the DataHull's errorMsg is toasted and the typed
                        // fields are kept.
                        if (responseState == VolleyResponse.NetworkResponseState.SUCCESS) {
                            LogInfo.log("skin", "register success：" + result.uid);
                            DataHelper.setUserInfo(result);
                            ((BaseActivity) getContext()).setResult(Activity.RESULT_OK);
                            ((BaseActivity) getContext()).finish();
                        } else {
                            ToastUtils.showToast(hull.errorMsg);
                        }
                    }
                })
                .add();
    }
}
