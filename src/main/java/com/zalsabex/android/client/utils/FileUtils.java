package com.zalsabex.android.client.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalsabex.android.client.SkinApplication;

import java.io.Closeable;
import java.io.File;

/**
 * 应用的文件路径 / The app's file locations, all under its external files directory (other apps,
 * e.g. the camera, write into them). Falls back to internal storage when there is no external one.
 * Every getter creates its directory, and nothing here throws a checked exception.
 */
public class FileUtils {

    private static final String DIR_API_CACHE = "api_cache";
    private static final String DIR_IMAGE_CACHE = "image_cache";
    private static final String DIR_DOWNLOAD = "download";
    private static final String DIR_PICTURE = "picture";

    private static final String AVATAR = "avatar.jpg";
    private static final String AVATAR_SELECT = "avatar_select.jpg";
    private static final String COMMENT_TEMP_PIC = "comment_temp.jpg";
    private static final String COMMENT_TEMP_PIC_GALLERY = "comment_temp_gallery.jpg";

    /** Decides which cached file to delete, by file name. */
    public interface FileFilter {
        boolean apply(String filename);
    }

    private static File getRootDir() {
        Context context = SkinApplication.getInstance();
        File root = null;
        try {
            root = context.getExternalFilesDir(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        return root;
    }

    private static File getDir(String name) {
        File dir = new File(getRootDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** 接口缓存目录 / Where the volley disk cache keeps API responses. */
    public static File getApiCacheDir() {
        return getDir(DIR_API_CACHE);
    }

    /**
     * Deletes cached API responses whose file name the filter accepts.
     */
    public static void deleteApiFileCache(Context context, FileFilter filter) {
        if (filter == null) {
            return;
        }
        File[] files = getApiCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && filter.apply(file.getName())) {
                file.delete();
            }
        }
    }

    /** 图片缓存目录 / The image cache directory. */
    public static String getBitmapCachePath() {
        return getDir(DIR_IMAGE_CACHE).getAbsolutePath();
    }

    public static String getCommentTempPic() {
        return new File(getDir(DIR_PICTURE), COMMENT_TEMP_PIC).getAbsolutePath();
    }

    public static void deleteCommentTempPic() {
        deleteFile(getCommentTempPic());
    }

    public static String getCommentTempPicFromGallery() {
        return new File(getDir(DIR_PICTURE), COMMENT_TEMP_PIC_GALLERY).getAbsolutePath();
    }

    public static void deleteCommentTempPicFromGallery() {
        deleteFile(getCommentTempPicFromGallery());
    }

    /** 裁剪后的头像 / The cropped avatar JPEG. */
    public static String getAvatar() {
        return new File(getDir(DIR_PICTURE), AVATAR).getAbsolutePath();
    }

    public static void deleteAvatar() {
        deleteFile(getAvatar());
    }

    /** The picture taken or picked for the avatar, before cropping. */
    public static String getAvatarSelectFromGalley() {
        return new File(getDir(DIR_PICTURE), AVATAR_SELECT).getAbsolutePath();
    }

    /** 下载视频的本地路径, 每个 url 固定 / The local file of a downloaded video, fixed per url. */
    public static String getDownloadFilePathByUrl(String url) {
        return new File(getDir(DIR_DOWNLOAD), getDownlaodFileName(url)).getAbsolutePath();
    }

    /** The md5 of the url plus the url's extension, e.g. "0cc1....mp4". */
    public static String getDownlaodFileName(String url) {
        String safeUrl = url == null ? "" : url;
        String ext = "";
        try {
            String path = Uri.parse(safeUrl).getLastPathSegment();
            if (!TextUtils.isEmpty(path)) {
                int dot = path.lastIndexOf('.');
                if (dot >= 0 && path.length() - dot <= 6) {
                    ext = path.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MD5.MD5Encode(safeUrl) + ext;
    }

    /** Closes the stream if there is one; a failure to close is only logged. */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
