/*
 * Runs the local feed server on a fixed port and the app's pending work for Robolectric examples.
 * A server that already answers is reused; otherwise the script is started and awaited. Services
 * the app asked for run synchronously, and waitFor pumps the main looper until a condition holds.
 */
package com.vallevex.soccer.player.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: the feed stand-in of stubs/, the services that the app
 * starts, and the main looper.
 */
public final class Host {

    static final int FEED_PORT = 8673;
    /**
     * Null unless this JVM started the server, so stopFeedServer leaves a server that was found
     * already running alone.
     */
    private static Process feedServer;

    private Host() { }

    /** Starts stubs/feed_server.py unless it answers already. */
    public static void startFeedServer() throws IOException {
        if (feedServerAnswers()) {
            return;
        }
        feedServer = new ProcessBuilder("python3", "stubs/feed_server.py", Integer.toString(FEED_PORT))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(feedServer::destroy));
        waitFor(Host::feedServerAnswers);
    }

    public static void stopFeedServer() throws InterruptedException {
        if (feedServer != null) {
            feedServer.destroy();
            feedServer.waitFor();
            feedServer = null;
        }
    }

    private static boolean feedServerAnswers() {
        // A connection that opens and then closes at once counts as an answer; any IOException,
        // such as a refusal, means no answer.
        try (Socket socket = new Socket("localhost", FEED_PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Hands each service that the app started to that service; RssService is the only one. */
    public static int runStartedServices() {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Every intent goes to a new RssService, whatever component it names. onHandleIntent
            // runs on this thread, so its work is finished before the loop takes the next intent.
            Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
            count++;
        }
        return count;
    }

    /** Runs the main looper until the condition holds: loaders and images load on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Each round idles the looper, checks the condition, then sleeps 20 ms. A condition first
        // true on the third check returns after about 40 ms of sleep, and one still false after 10
        // s throws.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
