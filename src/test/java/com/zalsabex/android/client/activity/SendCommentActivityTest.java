/*
 * Robolectric tests of writing a comment or a reply from a case or course discussion and seeing it
 * after the reload. The write helper taps a row's button, takes the SendCommentActivity it
 * started, optionally runs pick to answer the camera or gallery chooser with a red picture, types
 * and sends. Then reload hands RESULT_OK back to the detail screen and polls for the new row. The
 * other tests cover dropping a picture, refusing empty text, and a reload that fails without
 * network and is retried without a second head.
 */
package com.zalsabex.android.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalsabex.android.client.Details;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A comment (53 / 73), optionally with a picture, and a reply (55 / 74), shown after the reload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Details.TALL)
public class SendCommentActivityTest {

    @Before
    public void login() {
        StubServer.reset();
        Details.login("1");
    }

    /** Taps the row's button and sends the text, with a picture from the camera or gallery app if asked. */
    private static SendCommentActivity write(Activity detail, String row, int button, String text, Boolean camera) throws Exception {
        // Details.row finds the row holding that text; the button id decides between a comment and
        // a reply.
        Details.row(detail, row).findViewById(button).performClick();
        SendCommentActivity send = Details.next(detail, SendCommentActivity.class);
        // A null camera skips the picture step entirely, which reply tests need since replies have
        // no picker.
        if (camera != null) {
            pick(send, camera);
        }
        Screen.type(send, R.id.send_comment_edit, text);
        send.findViewById(R.id.send).performClick();
        // Success finishes the send screen and a refusal toasts, so polling for either lets the
        // helper return in both cases.
        Screen.waitFor(() -> send.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return send;
    }

    /** Picks a red picture with the camera or gallery app; the preview shows it. */
    private static void pick(SendCommentActivity send, boolean camera) throws Exception {
        // The picture button opens a chooser dialog; the chosen entry then starts an app for a
        // result, checked by its action.
        send.findViewById(R.id.send_comment_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.fetch_photo_camera : R.id.fetch_photo_gallery).performClick();
        IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // For the camera, the app reads the file at the temp path it told the camera to write to,
        // so the picture is written there and the result carries no data. For the gallery, a file
        // in the cache dir is returned by its Uri.
        File file = camera ? new File(FileUtils.getCommentTempPicFromGallery()) : new File(send.getCacheDir(), "picked.jpg");
        // A 120x90 picture is written to that file.
        Details.picture(file, 120, 90);
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(file)));
        assertTrue(isRed(send.findViewById(R.id.send_comment_pic)));
    }

    /** Hands RESULT_OK back to the detail, which reloads; returns the row showing the text. */
    private static View reload(Activity detail, SendCommentActivity send, String text) {
        // The send screen must have set RESULT_OK before the detail is handed the same result for
        // the send screen's request intent.
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        shadowOf(detail).receiveResult(send.getIntent(), Activity.RESULT_OK, null);
        Screen.waitFor(() -> Details.row(detail, text) != null);
        return Details.row(detail, text);
    }

    /**
     * A picture is taken as red when its centre pixel has red above 200 and green and blue below
     * 60, so 255,0,0 passes. Anything that is not a BitmapDrawable, such as an empty preview,
     * counts as not red.
     */
    private static boolean isRed(View view) {
        if (!(((ImageView) view).getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Test
    public void commentWithCameraOrGalleryPictureShowsWithItOnCaseAndCourse() throws Exception {
        Activity detail = Details.openCase();
        assertTrue(Screen.shows(reload(detail, write(detail, "troponin", R.id.comment_btn, "A red rash", true), "red rash"), "(3)"));
        // The comment's picture loads separately from the row, so it is polled for.
        Screen.waitFor(() -> isRed(Details.row(detail, "red rash").findViewById(R.id.comment_pic)));

        Activity course = Details.openCourse();
        reload(course, write(course, "axis", R.id.comment_btn, "My ECG strip", false), "ECG strip");
        Screen.waitFor(() -> isRed(Details.row(course, "ECG strip").findViewById(R.id.comment_pic)));
    }

    @Test
    public void replyHasNoPicturePickerAndShowsUnderItsCommentOnCaseAndCourse() throws Exception {
        Activity detail = Details.openCase();
        SendCommentActivity send = write(detail, "ECG straight away", R.id.comment_reply_btn_frame, "Within ten minutes", null);
        // A reply screen hides the picture button.
        assertFalse(send.findViewById(R.id.send_comment_pic).isShown());
        View row = reload(detail, send, "Within ten minutes");
        // The reply row shows the comment it answers and the replier's name with its colon, and
        // the comment's reply count turns 1.
        assertTrue(Screen.shows(row, "ECG straight away") && Screen.shows(row, "Demo User："));
        assertEquals("1", Screen.text(row, R.id.comment_reply_count));

        Activity course = Details.openCourse();
        send = write(course, "axis", R.id.comment_reply_btn_frame, "Thanks, very useful", null);
        assertTrue(Screen.shows(reload(course, send, "Thanks, very useful"), "axis"));
    }

    /** Tapping the picture again drops it, and a cancelled chooser leaves the preview showing it gone. */
    @Test
    public void repickCancelledShowsThePictureGone() throws Exception {
        Activity detail = Details.openCase();
        Details.row(detail, "troponin").findViewById(R.id.comment_btn).performClick();
        SendCommentActivity send = Details.next(detail, SendCommentActivity.class);
        pick(send, true);
        // Tapping the preview again reopens the chooser; cancelling there must delete the temp
        // picture and clear the preview.
        send.findViewById(R.id.send_comment_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fetch_photo_cancel).performClick();
        assertFalse(new File(FileUtils.getCommentTempPic()).exists());
        assertFalse(isRed(send.findViewById(R.id.send_comment_pic)));
    }

    @Test
    public void emptyTextIsRefusedOnTheScreen() throws Exception {
        // With empty text the send screen stays open, so write returns once the toast appears.
        SendCommentActivity send = write(Details.openCase(), "troponin", R.id.comment_btn, "", null);
        assertFalse(send.isFinishing());
        assertEquals(send.getString(R.string.comment_send_empty), ShadowToast.getTextOfLatestToast());
    }

    /** The reload after a send fails (no network): the error page's retry reloads the data under the one head. */
    @Test
    public void failedReloadIsRetriedWithoutASecondHeadOnCaseAndCourse() throws Exception {
        // The case list carries one header and the course list two; after the retry those counts
        // must be the same.
        reloadWithoutNetwork(Details.openCase(), "troponin", R.id.discuss_detail_listview, 1);
        reloadWithoutNetwork(Details.openCourse(), "axis", R.id.course_detail_listview, 2);
    }

    private static void reloadWithoutNetwork(Activity detail, String row, int list, int headers) throws Exception {
        SendCommentActivity send = write(detail, row, R.id.comment_btn, "Sent as the signal went", null);
        // The send has already finished; only the detail's reload runs without network.
        NetworkInfo network = Screen.network(null);
        shadowOf(detail).receiveResult(send.getIntent(), Activity.RESULT_OK, null);
        View error = detail.findViewById(R.id.error_no_net);
        Screen.waitFor(error::isShown);
        Screen.network(network);
        error.performClick();
        Screen.waitFor(() -> Details.row(detail, "Sent as the signal went") != null);
        assertEquals(headers, ((ListView) detail.findViewById(list)).getHeaderViewsCount());
        // One footer after the retry as well.
        assertEquals(1, ((ListView) detail.findViewById(list)).getFooterViewsCount());
    }
}
