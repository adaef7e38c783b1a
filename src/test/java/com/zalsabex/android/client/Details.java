package com.zalsabex.android.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.android.client.activity.CourseDetailActivity;
import com.zalsabex.android.client.activity.DiscussDetailActivity;
import com.zalsabex.android.client.bean.UserInfo;
import com.zalsabex.android.client.utils.DataHelper;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Logs in, opens a case or course detail and finds its comment rows; tests of rows run on a TALL screen, so lists lay out every row. */
public final class Details {

    public static final String TALL = "w400dp-h3000dp";

    private Details() {
    }

    /** Stores the user as the login does (uid null: logged out). */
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
        T activity = start(cls, id).get();
        Screen.waitFor(() -> row(activity, text) != null);
        return activity;
    }

    /** Starts a detail screen as its launch() does for a logged-in user. */
    public static <T extends Activity> ActivityController<T> start(Class<T> cls, String id) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", id)).setup();
    }

    /** Starts what the given activity started last. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The shown comment row (comment_bg) holding the text, or null. */
    public static View row(Activity activity, String text) {
        View view = Screen.find(activity.getWindow().getDecorView(),
                v -> v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().contains(text));
        while (view != null && view.getId() != R.id.comment_bg) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** The drawable resource an ImageView was last given, or 0. */
    public static int drawableRes(View view) {
        return ((ImageView) view).getDrawable() == null ? 0 : shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Writes a red JPEG picture of that size, as a camera or gallery app would hand it back. */
    public static File picture(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
