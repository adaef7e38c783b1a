package com.zalsabex.android.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Starts the API replacement server (stubs/server) once per test run, on the port that the app's
 * api_base_url setting names, and stops it when the run ends. Each start() (a test class's @BeforeClass)
 * puts the server's state back to its seed.
 */
public final class StubServer {

    public static final int PORT = 8090;
    private static Process sProcess;

    private StubServer() {
    }

    public static synchronized void start() {
        if (sProcess == null && !isUp()) {
            launch();
        }
        request("POST", "/dev/reset");
    }

    private static void launch() {
        try {
            sProcess = new ProcessBuilder("python3", new File("stubs/server/server.py").getAbsolutePath(),
                    "--port", String.valueOf(PORT)).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(sProcess.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null && !line.startsWith("ready")) {
                System.out.println(line);
            }
            Thread log = new Thread(() -> reader.lines().forEach(l -> { }));
            log.setDaemon(true);
            log.start();
            Runtime.getRuntime().addShutdownHook(new Thread(sProcess::destroy));
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** Puts the server's state back to its seed, so that a test starts from known data. */
    public static void reset() {
        start();
    }

    /** Sends one API action straight to the server, as another screen of the app would; returns its reply. */
    public static String api(int action, String params) {
        return request("GET", "/api/" + action + "?params=" + URLEncoder.encode(params, StandardCharsets.UTF_8));
    }

    /** The last SMS code that the server issued for the phone. */
    public static String smsCode(String tel) {
        String body = request("GET", "/dev/sms/" + tel);
        return body.replaceAll(".*\"code\":\\s*\"?(\\w+).*", "$1");
    }

    private static String request(String method, String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
            connection.setRequestMethod(method);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(method + " " + path, e);
        }
    }

    private static boolean isUp() {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
