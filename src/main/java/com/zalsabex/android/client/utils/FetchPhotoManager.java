package com.zalsabex.android.client.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zalsabex.android.client.R;

import java.io.File;

/**
 * 选择图片来源 (拍照 / 相册) / A bottom chooser: camera (request 200, the picture is written to
 * the given path) or gallery (request 201, the picture comes back as data.getData()). Both are
 * started on the host Activity, so its onActivityResult gets the result. PopListener.onDismiss
 * runs whenever the chooser closes.
 */
public class FetchPhotoManager {

    public static final int REQUEST_CAMERA = 200;
    public static final int REQUEST_GALLERY = 201;

    /** Authority of the FileProvider that hands the camera a content Uri for the output file. */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    public interface PopListener {
        void onDismiss();
    }

    private final Context mContext;
    private final String mOutputPath;
    private final PopListener mListener;
    private Dialog mDialog;

    public FetchPhotoManager(Context context, String outputPath, PopListener listener) {
        mContext = context;
        mOutputPath = outputPath;
        mListener = listener;
    }

    /** Shows the chooser. */
    public void doFecthPicture() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_fetch_photo, null);
        mDialog = new Dialog(mContext, R.style.dialog_style);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });
        view.findViewById(R.id.fetch_photo_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                fromCamera();
            }
        });
        view.findViewById(R.id.fetch_photo_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                fromGallery();
            }
        });
        view.findViewById(R.id.fetch_photo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    private void fromCamera() {
        File file = new File(mOutputPath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputUri(file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQUEST_CAMERA);
    }

    private void fromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        start(intent, REQUEST_GALLERY);
    }

    /**
     * A content Uri from the app's FileProvider when the manifest declares one, else a file Uri
     * (enough before Android 7).
     */
    private Uri getOutputUri(File file) {
        try {
            return FileProvider.getUriForFile(mContext, mContext.getPackageName() + FILE_PROVIDER_SUFFIX, file);
        } catch (Exception e) {
            return Uri.fromFile(file);
        }
    }

    private void start(Intent intent, int requestCode) {
        if (!(mContext instanceof Activity)) {
            return;
        }
        try {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(R.string.fetch_photo_no_app);
        } catch (RuntimeException e) {
            // e.g. a file Uri refused on Android 7+ when no FileProvider is declared
            e.printStackTrace();
            ToastUtils.showToast(R.string.fetch_photo_no_app);
        }
    }
}
