package com.privevex.total.safetychecklist;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server (stubs/server) when nothing listens on 127.0.0.1:443 and stops what
 * it started when the JVM ends; waits for the app's asynchronous replies on the main looper.
 */
public final class TestSupport {

    private static Process sServer;

    private TestSupport() {
    }

    public static synchronized void startServer() throws Exception {
        if (sServer != null || isListening()) {
            return;
        }
        String dir = System.getProperty("stub.server.dir", "target/server");
        sServer = new ProcessBuilder("python3", "stubs/server/server.py",
                "--cert", dir + "/cert.pem", "--key", dir + "/key.pem", "--log", dir + "/requests.log")
                .redirectErrorStream(true).redirectOutput(new File(dir, "server.out")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> sServer.destroy()));
        for (int i = 0; i < 100 && !isListening(); i++) {
            Thread.sleep(100);
        }
        if (!isListening()) {
            fail("the stand-in server did not start, see " + dir + "/server.out");
        }
    }

    private static boolean isListening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the main looper, its clock following the real one (Picasso waits for a drawn frame),
     * until the condition holds, failing after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
