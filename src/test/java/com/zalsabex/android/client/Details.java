package com.zalsabex.android.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.android.client.activity.CourseDetailActivity;
import com.zalsabex.android.client.activity.DiscussDetailActivity;
import com.zalsabex.android.client.bean.UserInfo;
import com.zalsabex.android.client.utils.DataHelper;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens a case or course detail and finds its comment rows; tests using it run on a TALL screen, so lists lay out every row. */
public final class Details {

    public static final String TALL = "w400dp-h3000dp";

    private Details() {
    }

    public static void login(String uid) {
        UserInfo u = new UserInfo();
        u.uid = uid;
        u.username = "demo";
        DataHelper.setUserInfo(u, false);
    }

    /** Case 1 ("Chest pain at night") once its comments show. */
    public static DiscussDetailActivity openCase() {
        return open(DiscussDetailActivity.class, "1", "troponin");
    }

    /** Course 201 ("Reading an ECG") once its comment shows. */
    public static CourseDetailActivity openCourse() {
        return open(CourseDetailActivity.class, "201", "axis");
    }

    private static <T extends Activity> T open(Class<T> cls, String id, String text) {
        T activity = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", id)).setup().get();
        Screen.waitFor(() -> row(activity, text) != null);
        return activity;
    }

    /** Starts what the given activity started last. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The shown comment row (comment_bg) holding the text, or null. */
    public static View row(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && view.getId() != R.id.comment_bg) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = find(((ViewGroup) view).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The drawable resource an ImageView was last given, or 0. */
    public static int drawableRes(View view) {
        return ((ImageView) view).getDrawable() == null ? 0 : shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
