package com.zalsabex.android.client.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.activity.CourseDetailActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class BreakPointUtilTest {

    @Before
    @After
    public void freshDownloads() {
        CourseDetailActivityTest.resetDownloads();
    }

    /** A network error while resuming reports the failure and keeps the partial file and its progress. */
    @Test
    public void networkErrorKeepsPartialDownload() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/media/course-201.mp4";
        File file = CourseDetailActivityTest.stored("201", url, 1000);

        boolean[] failed = new boolean[1];
        BreakPointUtil util = DownloadController.getInstance().getBreakPointUtil(url);
        util.setCallBack(new DownloadPackageCallBack() {
            public void onFailed(String pid) {
                failed[0] = true;
            }

            public void onProcess(String pid, long complete, long total) { }
            public void onSuccess(String pid, String fileName) { }
            public void onStart(String pid) { }
            public void onPause(String pid) { }
        });
        util.downLoad(BreakPointDb.getInstance().getBreakPoint(url));
        Screen.waitFor(() -> failed[0]);
        assertEquals(BreakPointUtil.INIT, util.getDownloadStatus());
        assertTrue(file.exists());
        assertEquals(1000, file.length());
        BreakPoint stored = BreakPointDb.getInstance().getBreakPoint(url);
        assertEquals(1000, stored.complete);
        assertEquals(307200, stored.total);
    }
}
