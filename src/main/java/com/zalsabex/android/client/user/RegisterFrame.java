/*
 * Two-tab registration container that switches between a normal frame and a phone frame. After
 * inflation it links each sub-frame to the other. Tapping the tab that is not selected changes the
 * tab background and text colours and swaps which sub-frame is shown. Teardown is forwarded to the
 * phone frame only.
 */
package com.zalsabex.android.client.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.android.client.R;

public class RegisterFrame extends LinearLayout implements View.OnClickListener{
    private static final int TAB_NORMAL = 1;
    private static final int TAB_PHONE = 2;

    /**
     * Starts on the normal tab, so the normal frame is taken to be the one visible when the layout
     * first appears.
     */
    private int mTab = TAB_NORMAL;
    private View mTabFrame;
    private TextView mTabNormal;
    private TextView mTabPhone;
    private RegisterNormalFrame mNormalFrame;
    private RegisterPhoneFrame mPhoneFrame;

    public RegisterFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTabFrame = findViewById(R.id.tab_register_frame);
        mTabNormal = findViewById(R.id.normal_register);
        mTabPhone = findViewById(R.id.phone_register);
        mNormalFrame = findViewById(R.id.register_normal_frame);
        mPhoneFrame = findViewById(R.id.register_phone_frame);
        // Each sub-frame gets a reference to its sibling before any click can reach them.
        mNormalFrame.setRegisterPhoneFrame(mPhoneFrame);
        mPhoneFrame.setRegisterNormalFrame(mNormalFrame);

        mTabNormal.setOnClickListener(this);
        mTabPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.normal_register:
                // Tapping the tab that is already selected does nothing, so the views are not
                // restyled again.
                if(mTab == TAB_PHONE){
                    mTab = TAB_NORMAL;
                    // The left or right selection drawable marks the active tab, which gets blue
                    // text while the other gets white.
                    mTabFrame.setBackgroundResource(R.drawable.tab_select_left);
                    mTabNormal.setTextColor(getResources().getColor(R.color.blue));
                    mTabPhone.setTextColor(getResources().getColor(R.color.white));
                    mNormalFrame.setVisibility(View.VISIBLE);
                    mPhoneFrame.setVisibility(View.GONE);
                }
                break;
            case R.id.phone_register:
                if(mTab == TAB_NORMAL){
                    mTab = TAB_PHONE;
                    mTabFrame.setBackgroundResource(R.drawable.tab_select_right);
                    mTabNormal.setTextColor(getResources().getColor(R.color.white));
                    mTabPhone.setTextColor(getResources().getColor(R.color.blue));
                    mNormalFrame.setVisibility(View.GONE);
                    mPhoneFrame.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public void onDestory(){
        // Only the phone frame gets the teardown call; the normal frame gets none.
        if(mPhoneFrame != null){
            mPhoneFrame.onDestory();
        }
    }
}
