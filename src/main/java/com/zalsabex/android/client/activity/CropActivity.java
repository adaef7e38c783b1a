/*
 * Crops a picked image into a square avatar file. init loads the source, writes it as a JPEG to
 * the avatar path and feeds that copy to the crop view. Confirming crops to the gallery-selection
 * path, then decodes that output and writes it over the avatar file. Cancel, back, failed saves
 * and crop or load errors all delete the avatar before finishing.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.utils.BitmapUtil;
import com.zalsabex.android.client.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片裁剪界面
 */
public class CropActivity extends BaseActivity implements View.OnClickListener {

    public static final String URI = "uri";

    private Uri mSourceUri;
    private CropImageView mCropImageView;

    public static void launch(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra(URI, uri);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentId() {
        // No base layout id is returned; init calls setContentView itself, and only after the
        // source URI is known.
        return 0;
    }

    @Override
    protected int getChildContentId() {
        return 0;
    }

    @Override
    protected void init() {
        mSourceUri = getIntent().getParcelableExtra(URI);
        // Without a source URI the screen closes at once and no layout is set.
        if(mSourceUri == null) {
            finish();
        } else {
            // The bitmap is read with bounds 480 and 800 and written to the avatar path.
            // mSourceUri is then repointed at that copy, so the crop view loads the copy instead
            // of the picked original.
            Bitmap bitmap = BitmapUtil.getBitmapByPath(mSourceUri.getPath(), 480, 800);
            // A null bitmap makes compress throw inside saveFile; the catch there deletes the
            // avatar.
            saveFile(bitmap);
            mSourceUri = Uri.fromFile(new File(FileUtils.getAvatar()));
            setContentView(R.layout.activity_crop);
            mCropImageView = getViewById(R.id.cropImageView);
            mCropImageView.setCropMode(CropImageView.CropMode.SQUARE);
            getViewById(R.id.crop_cancel).setOnClickListener(this);
            getViewById(R.id.crop_sure).setOnClickListener(this);
            // Only a load failure has work to do: it discards the avatar and closes the screen.
            mCropImageView.startLoad(mSourceUri, new LoadCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    FileUtils.deleteAvatar();
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_cancel:
                FileUtils.deleteAvatar();
                finish();
                break;
            case R.id.crop_sure:
                showLoadingDialog();
                // The crop is saved to the gallery-selection file first. The SaveCallback then
                // re-encodes it into the avatar path, so the avatar finally holds the cropped
                // square.
                mCropImageView.startCrop(Uri.fromFile(new File(FileUtils.getAvatarSelectFromGalley())),
                        new CropCallback() {
                            @Override
                            public void onSuccess(Bitmap cropped) {

                            }

                            @Override
                            public void onError() {
                                dismissLoadingDialog();
                                FileUtils.deleteAvatar();
                                finish();
                            }
                        },
                        new SaveCallback() {
                            @Override
                            public void onSuccess(Uri outputUri) {
                                // The dialog is dismissed on the save callbacks and on the crop
                                // error; CropCallback.onSuccess leaves it to the save step.
                                dismissLoadingDialog();
                                Bitmap bitmap = BitmapFactory.decodeFile(outputUri.getPath());
                                saveFile(bitmap);
                                finish();
                            }

                            @Override
                            public void onError() {
                                dismissLoadingDialog();
                                FileUtils.deleteAvatar();
                                finish();
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back discards the avatar just as the cancel button does.
        FileUtils.deleteAvatar();
        super.onBackPressed();
    }

    /**
     * Writes the avatar; when that fails no avatar is left, so nothing stale or partial is cropped
     * or sent.
     */
    public void saveFile(Bitmap bm) {
        BufferedOutputStream bos = null;
        try {
            File myCaptureFile = new File(FileUtils.getAvatar());
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            // JPEG quality 80 on the 0 to 100 scale; the stream is flushed before closeQuietly in
            // finally closes it.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.deleteAvatar();
        } finally {
            FileUtils.closeQuietly(bos);
        }
    }

    @Override
    protected void requestData() {

    }

    @Override
    public String getActivityName() {
        return CropActivity.class.getSimpleName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
