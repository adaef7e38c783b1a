/*
 * Drives BreakPointUtil downloads against local sockets and the stub server, and checks how a
 * failure or a stale row leaves the partial file, the stored BreakPoint row and the util's status.
 * Each test builds or stores a row and starts it through download, which attaches a callback that
 * flips a flag. The test then polls that flag with Screen.waitFor before it asserts. Download
 * state is reset before and after every test, so rows and files from one test never reach the
 * next.
 */
package com.zalsabex.android.client.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.activity.CourseDetailActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class BreakPointUtilTest {

    /**
     * Runs both before and after each test, so a test starts with no stored rows or files and
     * leaves none behind for other test classes.
     */
    @Before
    @After
    public void freshDownloads() {
        CourseDetailActivityTest.resetDownloads();
    }

    /** Starts the download of the row with a callback; [0] turns true on failure, [1] on success. */
    private static boolean[] download(BreakPoint row) {
        boolean[] ended = new boolean[2];
        // The util comes from the controller by url, the same lookup the tests use later to read
        // its status.
        BreakPointUtil util = DownloadController.getInstance().getBreakPointUtil(row.url);
        util.setCallBack(new DownloadPackageCallBack() {
            public void onFailed(String pid) {
                ended[0] = true;
            }

            public void onSuccess(String pid, String fileName) {
                ended[1] = true;
            }

            public void onProcess(String pid, long complete, long total) { }
            public void onStart(String pid) { }
            public void onPause(String pid) { }
        });
        // The callbacks can arrive after this returns, so callers poll the returned flags rather
        // than assert at once.
        util.downLoad(row);
        return ended;
    }

    /** A network error while resuming reports the failure and keeps the partial file and its progress. */
    @Test
    public void networkErrorKeepsPartialDownload() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so the resume below fails with a refused connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/media/course-201.mp4";
        // Stores a row with 1000 bytes already on disk for this url, so the download is a resume
        // from that offset.
        File file = CourseDetailActivityTest.stored("201", url, 1000);

        BreakPointUtil util = DownloadController.getInstance().getBreakPointUtil(url);
        boolean[] ended = download(BreakPointDb.getInstance().getBreakPoint(url));
        Screen.waitFor(() -> ended[0]);
        // After the failure the util is back at INIT, so the same row can be started again.
        assertEquals(BreakPointUtil.INIT, util.getDownloadStatus());
        assertTrue(file.exists());
        assertEquals(1000, file.length());
        BreakPoint stored = BreakPointDb.getInstance().getBreakPoint(url);
        assertEquals(1000, stored.complete);
        // The stored row keeps its total; the failed attempt does not clear it.
        assertEquals(307200, stored.total);
    }

    /** A reply that ends before its length, or that gives no length (chunked), fails the download, which may start again. */
    @Test
    public void shortOrUnsizedReplyFails() throws Exception {
        String body = "x".repeat(400);
        // The first reply promises 1000 bytes but sends 400. The second is chunked: its hex chunk
        // size 190 is 400, the body length, and the zero-size chunk after it ends the body.
        String[] replies = {
                "Content-Length: 1000\r\n\r\n" + body,
                "Transfer-Encoding: chunked\r\n\r\n190\r\n" + body + "\r\n0\r\n\r\n"};
        for (String reply : replies) {
            // Connection: close makes the stub end the socket after the reply, so the client sees
            // the body end there.
            try (ServerSocket server = serve("HTTP/1.1 200 OK\r\nConnection: close\r\n" + reply)) {
                BreakPoint row = new BreakPoint();
                row.url = "http://127.0.0.1:" + server.getLocalPort() + "/course.mp4";
                boolean[] ended = download(row);
                Screen.waitFor(() -> ended[0]);
                assertEquals(BreakPointUtil.INIT, DownloadController.getInstance().getBreakPointUtil(row.url).getDownloadStatus());
            }
        }
    }

    /** A row whose total no longer matches the served file is started over from zero, and the file comes whole. */
    @Test
    public void staleRowStartsOverFromZero() throws Exception {
        StubServer.start();
        String url = CourseDetailActivityTest.video("201");
        File file = CourseDetailActivityTest.stored("201", 5000);
        BreakPoint row = BreakPointDb.getInstance().getBreakPoint(url);
        // The row is replaced by deleting it and adding it back with a total of 1000, which no
        // longer matches the served file.
        BreakPointDb.getInstance().deleteBreakPoint(row);
        row.total = 1000;
        BreakPointDb.getInstance().addBreakPoint(row);

        boolean[] ended = download(BreakPointDb.getInstance().getBreakPoint(url));
        Screen.waitFor(() -> ended[1]);
        // Starting over from zero means the stored file ends byte for byte equal to the file the
        // stub server serves.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/media/course.mp4")), Files.readAllBytes(file.toPath()));
        // The row's total is updated to the size of the served video.
        assertEquals(CourseDetailActivityTest.VIDEO_SIZE, BreakPointDb.getInstance().getBreakPoint(url).total);
    }

    /** A server that reads each request and answers it with the same raw reply, then closes the connection. */
    private static ServerSocket serve(String reply) throws Exception {
        // Port 0 gives a free port, which the caller reads through getLocalPort.
        ServerSocket server = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            // Once the caller closes the server, accept throws, the catch swallows it, and the
            // loop check then ends the thread.
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    // Reads lines up to the blank line that ends the request head, since the reply
                    // does not depend on the request. A connection closed before that line makes
                    // readLine return null and throw, and the catch ends that connection.
                    while (!in.readLine().isEmpty()) {
                        // the request's head
                    }
                    OutputStream out = socket.getOutputStream();
                    // ISO-8859-1 maps each char of the reply to one byte, so the raw head and body
                    // go out exactly as written.
                    out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                } catch (Exception e) {
                    // closed
                }
            }
        });
        // A daemon thread does not keep the JVM alive if a server is left open.
        thread.setDaemon(true);
        thread.start();
        return server;
    }
}
