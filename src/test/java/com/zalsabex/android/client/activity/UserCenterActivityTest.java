/*
 * Robolectric tests of changing the avatar from the user centre: chooser, camera or gallery app,
 * crop screen, upload through action 17, and the avatars shown afterwards. pickAndOpenCrop answers
 * the chooser and drives the centre's lifecycle until it starts the crop screen; crop runs that
 * screen, taps a button and returns to the centre. The tests check a successful square upload,
 * that cancel, back and a crop that cannot be saved upload nothing, and that a refused upload
 * keeps the avatar.
 */
package com.zalsabex.android.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalsabex.android.client.Details;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StartApp;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.utils.FileUtils;
import com.zalsabex.android.client.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/** The avatar, from the user centre's chooser through the crop screen to the upload (action 17). */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    /**
     * Kept as the controller, not just the activity, so the tests can pause and resume the centre
     * around results.
     */
    private ActivityController<UserCenterActivity> mCenter;

    @Before
    public void seed() {
        StubServer.reset();
        // These Utils flags are static, so they are reset each time to keep one test's values out
        // of the next.
        Utils.sCallZoom = false;
        Utils.sIsFromZoom = false;
        Details.login("1");
    }

    /** Taps the avatar row and the chooser's camera or gallery entry; the other app answers with a picture. */
    private IntentForResult pickAndOpenCrop(boolean camera) throws Exception {
        UserCenterActivity center = mCenter.get();
        ListView list = center.findViewById(R.id.user_center_listview);
        // Row 0 is the avatar row; the mask shows while the chooser is open and must go once an
        // entry is chosen.
        shadowOf(list).performItemClick(0);
        assertTrue(center.findViewById(R.id.user_center_mask).isShown());
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.fetch_photo_camera : R.id.fetch_photo_gallery).performClick();
        Screen.waitFor(() -> !center.findViewById(R.id.user_center_mask).isShown());
        IntentForResult pick = shadowOf(center).getNextStartedActivityForResult();
        Intent data = new Intent();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
            // The camera result carries no data, so the 300x200 picture is written to the path the
            // app asked the camera to use. The gallery result points to a cache file instead.
            Details.picture(new File(FileUtils.getAvatarSelectFromGalley()), 300, 200);
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            data.setData(Uri.fromFile(Details.picture(new File(center.getCacheDir(), "picked.jpg"), 300, 200)));
        }
        // The centre is paused while the other app runs, gets the result, then is resumed and
        // paused again as the crop screen comes up; only then is the crop intent read.
        mCenter.pause();
        shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK, data);
        mCenter.resume().pause();
        IntentForResult crop = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        return crop;
    }

    /** Runs the crop screen, taps the button (0: the back key) and comes back to the user centre. */
    private void crop(IntentForResult crop, int button) {
        // The crop screen is built from the centre's intent and polled until the picture has
        // loaded into it.
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        ImageView view = activity.findViewById(R.id.cropImageView);
        Screen.waitFor(() -> view.getDrawable() != null);
        // Button 0 stands for the back key; any other value is a view id to click.
        if (button == 0) {
            activity.onBackPressed();
        } else {
            activity.findViewById(button).performClick();
        }
        Screen.waitFor(activity::isFinishing);
        // Whatever button was tapped, the centre is handed RESULT_CANCELED, yet the first test
        // still expects an upload after crop_sure.
        shadowOf(mCenter.get()).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        mCenter.resume();
    }

    /** Whether the view shows a picture of that side (the round avatar keeps the square's side). */
    private static boolean shows(ImageView view, int side) {
        Drawable drawable = view.getDrawable();
        // Both sides must match, so a 300x200 picture that was not cropped does not pass.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == side
                && ((BitmapDrawable) drawable).getBitmap().getHeight() == side;
    }

    private ImageView centerAvatar() {
        ListView list = mCenter.get().findViewById(R.id.user_center_listview);
        // The avatar lives in the first row of the centre's list.
        return list.getChildAt(0).findViewById(R.id.user_center_item_avatar);
    }

    @Test
    public void pickedPictureIsCroppedSquareUploadedAndShownOnCentreAndMine() throws Exception {
        Activity main = StartApp.launch();
        main.findViewById(R.id.rb_mine).performClick();
        ImageView mineAvatar = main.findViewById(R.id.mine_avatar);
        // Before the change, the stored avatar ends in blue.png and the mine tab shows it as a
        // 120-pixel square.
        Screen.waitFor(() -> DataHelper.getUserInfo().head_image.endsWith("blue.png") && shows(mineAvatar, 120));
        main.findViewById(R.id.mine_info_frame).performClick();
        // The user centre is built from the intent the mine info row started, so the main screen
        // stays behind it.
        mCenter = Robolectric.buildActivity(UserCenterActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        crop(pickAndOpenCrop(false), R.id.crop_sure);
        // Once uploaded for user 1, the stored avatar URL contains avatar-1.
        Screen.waitFor(() -> DataHelper.getUserInfo().head_image.contains("avatar-1"));

        String url = DataHelper.getUserInfo().head_image;
        Bitmap uploaded;
        // The uploaded image is fetched from its URL and decoded to check what was really sent.
        try (InputStream in = new URL(url).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        assertEquals(uploaded.getWidth(), uploaded.getHeight());
        // The 300x200 pick cut to a square gives a side of at most 200; the test requires it to be
        // smaller than that.
        assertTrue(uploaded.getWidth() < 200);
        // Both the centre's row and the mine tab must show the uploaded side.
        Screen.waitFor(() -> shows(centerAvatar(), uploaded.getWidth()) && shows(mineAvatar, uploaded.getWidth()));
    }

    @Test
    public void cancelledOrFailedCropUploadsNothing() throws Exception {
        mCenter = Robolectric.buildActivity(UserCenterActivity.class).setup();
        // Cancel, then the back key: in each case no dialog is left showing and no avatar file is
        // written.
        crop(pickAndOpenCrop(true), R.id.crop_cancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(FileUtils.getAvatar()).exists());
        crop(pickAndOpenCrop(false), 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(FileUtils.getAvatar()).exists());

        // the crop cannot be saved: the file it writes to is taken by a directory
        File select = new File(FileUtils.getAvatarSelectFromGalley());
        // The file is deleted, then a directory is created at its path.
        select.delete();
        select.mkdirs();
        crop(pickAndOpenCrop(false), R.id.crop_sure);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(FileUtils.getAvatar()).exists());
        // The stored avatar stays the empty string the login left.
        assertEquals("", DataHelper.getUserInfo().head_image);
    }

    @Test
    public void refusedUploadShowsServerMessageAndKeepsAvatar() throws Exception {
        // Uid 99 is one the stub answers with "Unknown user".
        Details.login("99");
        mCenter = Robolectric.buildActivity(UserCenterActivity.class).setup();
        crop(pickAndOpenCrop(false), R.id.crop_sure);
        Screen.waitForToast("Unknown user");
        assertEquals("", DataHelper.getUserInfo().head_image);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
