package com.zalsabex.android.client.imagedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.utils.FileUtils;
import com.zalsabex.android.client.utils.MD5;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * Rules: memory first, then disk, then network; the network copy is kept on disk; the R.id.scale_type tag wins
     * over the scale type passed in; ROUND cuts a circle from the middle square.
     */
    @Test
    public void memoryThenDiskThenNetwork() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + StubServer.PORT + "/media/blue.png?" + System.nanoTime();
        ImageView first = new ImageView(app);
        first.setTag(R.id.scale_type, ImageView.ScaleType.CENTER_CROP);
        ImageDownloader.getInstance().download(first, url, 0, ImageView.ScaleType.FIT_XY);
        assertNull(first.getDrawable());
        Screen.waitFor(() -> first.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(160, bitmap.getWidth());
        assertEquals(ImageView.ScaleType.CENTER_CROP, first.getScaleType());
        assertTrue(new File(FileUtils.getBitmapCachePath(), MD5.MD5Encode(url)).isFile());

        ImageView second = new ImageView(app);
        ImageDownloader.getInstance().download(second, url, 0, ImageView.ScaleType.FIT_XY);
        assertSame(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals(ImageView.ScaleType.FIT_XY, second.getScaleType());

        // nothing listens on port 9, so only the disk copy can give this picture
        String offline = "http://127.0.0.1:9/" + System.nanoTime() + ".png";
        ImgFileManager.saveImage(app, offline, Files.readAllBytes(Paths.get("stubs/server/media/red.png")));
        ImageView third = new ImageView(app);
        ImageDownloader.getInstance().download(third, offline, R.drawable.avatar_comment, null,
                new ImageDownloader.CustomConfig(ImageDownloader.BitmapStyle.ROUND, 0, true));
        // the placeholder shows first; the round cut of the 160x120 picture replaces it
        Screen.waitFor(() -> third.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) third.getDrawable()).getBitmap().getWidth() == 120);
        assertEquals(120, ((BitmapDrawable) third.getDrawable()).getBitmap().getHeight());
    }

    /** A server that takes the connection and sends nothing: the picture's download gives up (after 20 s) instead of hanging. */
    @Test
    public void stalledServerFailsTheDownload() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            byte[][] got = {new byte[1]};
            Thread load = new Thread(() -> got[0] = DownloaderFromHttp.download("http://127.0.0.1:" + silent.getLocalPort() + "/a.png"));
            load.setDaemon(true);
            load.start();
            load.join(30000);
            assertFalse(load.isAlive());
            assertNull(got[0]);
        }
    }
}
