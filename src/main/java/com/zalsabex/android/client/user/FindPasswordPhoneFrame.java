/*
 * Holds the two phone recovery steps, validation and new password, and switches from the first to
 * the second. After inflation it gives the validation view a reference back to itself. That lets a
 * successful code check call showConfirmView, which hides validation, shows the confirm view and
 * passes on the phone number.
 */
package com.zalsabex.android.client.user;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalsabex.android.client.R;

public class FindPasswordPhoneFrame extends LinearLayout {
    private FindPasswordPhoneValidate mValidateFrame;
    private FindPasswordPhoneConfirm mConfirmFrame;
    public FindPasswordPhoneFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init(){
        mValidateFrame = findViewById(R.id.find_password_phone_validate_frame);
        mConfirmFrame = findViewById(R.id.find_password_phone_confirm_frame);
        // Without this back-reference the validation step could never advance, since it checks
        // mFrame for null.
        mValidateFrame.setFrame(this);
    }

    public void showConfirmView(String phoneNum){
        mValidateFrame.setVisibility(GONE);
        mConfirmFrame.setVisibility(VISIBLE);
        mConfirmFrame.setPhone(phoneNum);
    }

    /**
     * Forwards teardown so the validation view's countdown stops and posts no more ticks.
     */
    public void onDestory(){
        if(mValidateFrame != null){
            mValidateFrame.onDestory();
        }
    }
}
