/*
 * Edits one profile field (nickname, email or phone), chosen by the MODIFY_TYPE extra that launch
 * sets. init sets its own layout and closes the screen at once when no cached UserInfo exists. The
 * save button sends either the name or email, or the new phone number plus a code that the
 * get-code button asked the server to send. A successful save copies the new value into the cached
 * UserInfo, stores it through DataHelper, broadcasts "modify_user_info" on the application's
 * observable and closes the screen; a failure only shows a toast.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.ForgetPasswordBean;
import com.zalsabex.android.client.bean.UserInfo;
import com.zalsabex.android.client.parser.ForgetPasswordParser;
import com.zalsabex.android.client.parser.GetUserInfoParser;
import com.zalsabex.android.client.user.CountDownUtils;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.utils.LogInfo;
import com.zalsabex.android.client.utils.ToastUtils;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息：昵称、邮箱、手机号
 */
public class ModifyUserInfoActivity extends BaseActivity {

    public static final String MODIFY_TYPE = "modify_type";
    /**
     * 修改呢称
     */
    public static final int MODIFY_TYPE_NICKNAME = 1;
    /**
     * 修改邮箱
     */
    public static final int MODIFY_TYPE_EMAIL = 2;
    /**
     * 修改手机号
     */
    public static final int MODIFY_TYPE_PHONE = 3;
    /**
     * Cached profile read in init; requestModify and requestModifyNewPhone each change one field
     * of this same object before storing it back.
     */
    private UserInfo mUserInfo;
    /**
     * Modify type from the intent. A missing extra means nickname, and a value outside 1 to 3 sets
     * no title or hint and saves through requestModify with only the uid.
     */
    private int mType;
    /**
     * In phone mode mEditText holds the verification code and mPhoneText the new number; only
     * phone mode makes mPhoneText visible.
     */
    private EditText mEditText, mPhoneText;
    private TextView mTitleView;
    private View mPhoneLine;
    /**
     * Countdown on the get-code button; while it runs, taps on that button send nothing. It stays
     * null if init closed the screen early, which onDestroy checks for.
     */
    private CountDownUtils countDownUtils;
    private TextView mGetCodeView;

    /**
     * 修改用户信息：昵称、邮箱、手机号
     *
     * @param type 修改类型
     */
    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, ModifyUserInfoActivity.class);
        intent.putExtra(MODIFY_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected int getContentId() {
        return 0;
    }

    @Override
    protected int getChildContentId() {
        return 0;
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_modify_user_info);
        mTitleView = getViewById(R.id.modify_user_info_title);
        mEditText = getViewById(R.id.modify_user_info_edit);
        mPhoneText = getViewById(R.id.modify_user_info_phone);
        mGetCodeView = getViewById(R.id.modify_user_info_get_idcode);
        mPhoneLine = getViewById(R.id.modify_user_info_phone_line);
        mType = getIntent().getIntExtra(MODIFY_TYPE, MODIFY_TYPE_NICKNAME);
        mUserInfo = DataHelper.getUserInfo();
        // Every save path writes into mUserInfo, so without a cached profile the screen closes
        // before any listener is set.
        if (mUserInfo == null)
            finish();
        else {
            if (mType == MODIFY_TYPE_NICKNAME) {
                mTitleView.setText(R.string.center_nickname);
                mEditText.setHint(R.string.center_nickname);
            } else if (mType == MODIFY_TYPE_PHONE) {
                mTitleView.setText(R.string.center_phone);
                mEditText.setHint(R.string.id_code);
                mPhoneText.setHint(R.string.center_phone_hint);
                mPhoneText.setVisibility(View.VISIBLE);
                mGetCodeView.setVisibility(View.VISIBLE);
                mPhoneLine.setVisibility(View.VISIBLE);
            } else if (mType == MODIFY_TYPE_EMAIL) {
                mTitleView.setText(R.string.center_email);
                mEditText.setHint(R.string.center_email);
            }

            // Built in every mode, even when the button stays hidden, so the click check and
            // onDestroy can both rely on it once a profile exists.
            countDownUtils = new CountDownUtils(mGetCodeView, mGetCodeView.getText().toString());
            getViewById(R.id.modify_user_info_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: an empty mEditText fails in every mode, then phone mode
                    // also needs a number. For example, in phone mode a filled number with an
                    // empty code still shows the please-input toast.
                    if (TextUtils.isEmpty(mEditText.getText()))
                        ToastUtils.showToast(String.format(mContext.getString(R.string.please_input), "内容"));
                    else if (mType == MODIFY_TYPE_PHONE && TextUtils.isEmpty(mPhoneText.getText()))
                        ToastUtils.showToast(String.format(mContext.getString(R.string.please_input), "内容"));
                        // 新手机号验证
                    else if (mType == MODIFY_TYPE_PHONE) {
                        // Phone mode never reaches requestModify, so that method only has a name
                        // or an email to send.
                        requestModifyNewPhone();
                    } else
                        requestModify();
                }
            });
            mGetCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!countDownUtils.isCountDowning()) {
                        requestCode();
                    }
                }
            });
        }
    }

    @Override
    protected void requestData() {
    }

    /**
     * Asks the server to send a code to the number in mPhoneText. Only a successful reply starts
     * the countdown, so after a failure the button can be tapped again at once; the loading dialog
     * is closed before either branch.
     */
    private void requestCode() {
        showLoadingDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tel", mPhoneText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest<ForgetPasswordBean>().setUrl("40").addPostParam("params",
                jsonObject.toString()).setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setParser(new ForgetPasswordParser())
                .setCallback(new SimpleResponse<ForgetPasswordBean>() {
                    @Override
                    public void onResponse(VolleyRequest<ForgetPasswordBean> request, ForgetPasswordBean response,
                                           DataHull dataHull, boolean success) {
                        dismissLoadingDialog();
                        if (success) {
                            LogInfo.log("skin", "requestIdCode success");
                            countDownUtils.start();
                        } else {
                            if (response != null) {
                                // On failure the toast joins the error message and the parsed
                                // result with a comma when the parser produced one, for example
                                // "msg,result"; otherwise it shows only the error message.
                                ToastUtils.showToast(dataHull.errorMsg + "," + response.result);
                            } else {
                                ToastUtils.showToast(dataHull.errorMsg);
                            }
                        }
                    }
                }).add();
    }

    /**
     * Sends the uid, the trimmed new number and the code together; nothing local changes until the
     * reply reports success.
     */
    private void requestModifyNewPhone() {
        showLoadingDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", DataHelper.getUid());
            jsonObject.put("tel", mPhoneText.getText().toString().trim());
            jsonObject.put("code", mEditText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest<ForgetPasswordBean>().setUrl("42").addPostParam("params",
                jsonObject.toString()).setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setParser(new ForgetPasswordParser())
                .setCallback(new SimpleResponse<ForgetPasswordBean>() {
                    @Override
                    public void onResponse(VolleyRequest<ForgetPasswordBean> request, ForgetPasswordBean response,
                                           DataHull dataHull, boolean success) {
                        dismissLoadingDialog();
                        if (success) {
                            LogInfo.log("skin", "requestVerifyCurrPhone success");
                            // The message carried in dataHull is shown even on success.
                            ToastUtils.showToast(dataHull.errorMsg);
                            // The stored number is read from the field when the reply arrives and
                            // trimmed as in the request; it is not taken from the reply.
                            mUserInfo.tel = mPhoneText.getText().toString().trim();
                            DataHelper.setUserInfo(mUserInfo, false);
                            // Broadcast before finish so observers registered on the application's
                            // observable learn the profile changed.
                            SkinApplication.getInstance().observable.update("modify_user_info");
                            finish();
                        } else {
                            if (response != null) {
                                ToastUtils.showToast(dataHull.errorMsg + "," + response.result);
                            } else {
                                ToastUtils.showToast(dataHull.errorMsg);
                            }
                        }
                    }
                }).add();
    }

    private void requestModify() {
        showLoadingDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            // Besides the uid, only the field matching mType is added, so one request changes
            // either the name or the email, never both.
            jsonObject.put("uid", mUserInfo.uid);
            if (mType == MODIFY_TYPE_NICKNAME)
                jsonObject.put("name", mEditText.getText().toString());
            else if (mType == MODIFY_TYPE_EMAIL)
                jsonObject.put("email", mEditText.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest<UserInfo>().setUrl("32").addPostParam("params",
                jsonObject.toString()).setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setParser(new GetUserInfoParser())
                .setCallback(new SimpleResponse<UserInfo>() {
                    @Override
                    public void onResponse(VolleyRequest<UserInfo> request, UserInfo response,
                                           DataHull dataHull, boolean success) {
                        dismissLoadingDialog();
                        if (success) {
                            // Only the edited field is copied from the parsed reply; the other
                            // fields of the cached profile stay as they were.
                            if (mType == MODIFY_TYPE_NICKNAME)
                                mUserInfo.nickname = response.nickname;
                            else if (mType == MODIFY_TYPE_EMAIL)
                                mUserInfo.email = response.email;
                            DataHelper.setUserInfo(mUserInfo, false);
                            SkinApplication.getInstance().observable.update("modify_user_info");
                            finish();
                        } else
                            ToastUtils.showToast(dataHull.errorMsg);
                    }
                }).add();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDownUtils is null when init closed the screen for lack of a profile; otherwise it
        // is stopped so the countdown ends with the screen.
        if (countDownUtils != null)
            countDownUtils.stop();
    }

    @Override
    public String getActivityName() {
        return ModifyUserInfoActivity.class.getSimpleName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
