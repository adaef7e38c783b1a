/*
 * Registers an account from a phone number, a code requested from the server and a password, and
 * keeps its agreement checkbox in step with a RegisterNormalFrame. onFinishInflate binds the views
 * and listeners and builds a CountDownUtils on the get-code button. A get-code tap leads to
 * requestIdCode, which starts the countdown only after a successful reply. A register tap
 * validates the fields, then register() posts them; on success it stores the UserInfo and finishes
 * the hosting BaseActivity with RESULT_OK. The host should call onDestory when it is torn down so
 * that a running countdown is stopped.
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
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.BaseActivity;
import com.zalsabex.android.client.activity.WebViewActivity;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.ForgetPasswordBean;
import com.zalsabex.android.client.bean.UserInfo;
import com.zalsabex.android.client.parser.ForgetPasswordParser;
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

public class RegisterPhoneFrame extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private EditText mPhoneEdit;
    private EditText mIdCodeEdit;
    private EditText mPasswordEdit;
    private EditText mConfirmPasswordEdit;
    private CheckBox mCheckBox;
    /**
     * Kept as a TextView because its label text is handed to CountDownUtils.
     */
    private TextView mGetCodeBtn;
    private View mRegisterBtn;

    public RegisterPhoneFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPhoneEdit = findViewById(R.id.register_phone_num);
        mIdCodeEdit = findViewById(R.id.register_phone_idcode);
        mPasswordEdit = findViewById(R.id.register_phone_password);
        mConfirmPasswordEdit = findViewById(R.id.register_phone_confirm_password);
        mCheckBox = findViewById(R.id.register_phone_checkbox);
        mRegisterBtn = findViewById(R.id.register_phone_btn);

        mGetCodeBtn = findViewById(R.id.register_phone_get_idcode);
        mGetCodeBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        findViewById(R.id.register_phone_agreement).setOnClickListener(this);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mRegisterBtn.setBackgroundResource(isChecked ? R.drawable.login_bg : R.drawable.register_btn_disable);

                // Keep the agreement checkbox of the normal registration frame in sync
                if (registerNormalFrame != null) {
                    // This cannot loop: setChecked notifies the peer's listener only on a real
                    // state change, so its echo back here stops at once.
                    registerNormalFrame.changeCheckStatus(isChecked);
                }
            }
        });

        // Built only after the button is bound, with the button's label as it reads at inflation.
        // Before onFinishInflate the field is null, which is why onDestory checks it.
        countDownUtils = new CountDownUtils(mGetCodeBtn, mGetCodeBtn.getText().toString());
    }

    /**
     * Stays null until setRegisterNormalFrame is called; until then checkbox changes stay local to
     * this frame.
     */
    private RegisterNormalFrame registerNormalFrame;

    public void setRegisterNormalFrame(RegisterNormalFrame normalFrame) {
        registerNormalFrame = normalFrame;
    }

    public void changeCheckStatus(boolean isChecked) {
        mCheckBox.setChecked(isChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_phone_get_idcode:

                // While a countdown is running, taps are dropped silently before any validation or
                // request.
                if(countDownUtils.isCountDowning()) {
                    return;
                }

                // Requesting a code needs only the phone field.
                if (!checkValue(mPhoneEdit)) {
                    return;
                }

                requestIdCode();
                break;
            case R.id.register_phone_btn:

                // As in the normal frame, an unticked agreement ignores the tap without a message.
                // The field checks then stop at the first empty field.
                if (!mCheckBox.isChecked()) {
                    return;
                }

                if (!checkValue(mPhoneEdit)) {
                    return;
                }

                if (!checkValue(mIdCodeEdit)) {
                    return;
                }

                if (!checkValue(mPasswordEdit)) {
                    return;
                }

                // The confirm field skips checkValue; an empty confirm differs from the non-empty
                // password and is caught here, after which only the confirm field is cleared.
                if (!TextUtils.equals(mConfirmPasswordEdit.getText(), mPasswordEdit.getText())) {
                    ToastUtils.showToast(R.string.confirm_password_error);
                    mConfirmPasswordEdit.setText("");
                    return;
                }

                register();
                break;
            case R.id.register_phone_agreement:
                WebViewActivity.launchAgreement(mContext);
                break;
        }
    }

    /**
     * Fills the field's hint into the please_input format string; for example, an empty field
     * hinted Code yields that text with Code filled in. Whitespace-only input counts as filled.
     */
    private boolean checkValue(EditText editText) {
        if (TextUtils.isEmpty(editText.getText())) {
            ToastUtils.showToast(String.format(mContext.getString(R.string.please_input), editText.getHint()));
            return false;
        }
        return true;
    }

    /**
     * Requires a BaseActivity context for the casts. It posts only tel inside the params JSON
     * string and sets the NETWORK_ONLY request mode.
     */
    private void requestIdCode() {

        ((BaseActivity) getContext()).showLoadingDialog();

        JSONObject paramJson = new JSONObject();

        try {
            paramJson.put("tel", mPhoneEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new HttpRequest<ForgetPasswordBean>()
                .setUrl("10")
                .addPostParam("params", paramJson.toString())
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setParser(new ForgetPasswordParser())
                .setCallback(new SimpleResponse<ForgetPasswordBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<ForgetPasswordBean> request, ForgetPasswordBean result, DataHull hull, VolleyResponse.NetworkResponseState responseState) {
                        ((BaseActivity) getContext()).dismissLoadingDialog();

                        if (responseState == VolleyResponse.NetworkResponseState.SUCCESS) {
                            LogInfo.log("skin", "requestIdCode success");
                            // The countdown starts only on success, so after a failed request the
                            // button can be used again at once.
                            countDownUtils.start();
                        } else {

                            // When the parser still produced a bean, its result text follows the
                            // hull message after a comma; errorMsg X with result Y shows X,Y.
                            if (result != null) {
                                ToastUtils.showToast(hull.errorMsg + "," + result.result);
                            } else {
                                ToastUtils.showToast(hull.errorMsg);
                            }
                        }
                    }
                })
                .add();
    }


    /**
     * Sends tel, code and password as one JSON string in params, also with NETWORK_ONLY. The
     * dialog is dismissed on both outcomes, and on success the UserInfo is stored before the
     * activity finishes with RESULT_OK.
     */
    private void register() {

        ((BaseActivity) getContext()).showLoadingDialog();

        JSONObject paramJson = new JSONObject();

        try {
            paramJson.put("tel", mPhoneEdit.getText().toString());
            paramJson.put("code", mIdCodeEdit.getText().toString());
            paramJson.put("password", mPasswordEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new HttpRequest<UserInfo>()
                .setUrl("11")
                .addPostParam("params", paramJson.toString())
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setParser(new LoginParser())
                .setCallback(new SimpleResponse<UserInfo>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<UserInfo> request, UserInfo result, DataHull hull, VolleyResponse.NetworkResponseState responseState) {
                        ((BaseActivity) getContext()).dismissLoadingDialog();

                        if (responseState == VolleyResponse.NetworkResponseState.SUCCESS) {
                            LogInfo.log("skin", "register success：" + result.uid);
                            DataHelper.setUserInfo(result);
                            ((BaseActivity) getContext()).setResult(Activity.RESULT_OK);
                            ((BaseActivity) getContext()).finish();
                        } else {
                            // On failure the fields keep their content, and the toast shows only
                            // the DataHull message.
                            ToastUtils.showToast(hull.errorMsg);
                        }
                    }
                })
                .add();

    }

    private CountDownUtils countDownUtils;

    /**
     * Nothing in this view calls this on detach, so the host must call it itself; otherwise a
     * running countdown keeps updating the button.
     */
    public void onDestory() {
        if(countDownUtils != null) {
            countDownUtils.stop();
        }
    }
}
