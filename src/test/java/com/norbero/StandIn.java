package com.norbero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Starts the stand-in server once and points the app's address settings at it. */
public final class StandIn {

    private static final Path DATA = Paths.get("stubs/server/data.txt");
    public static StandInServer server = start(0, 0);

    private static StandInServer start(int http, int tcp) {
        try {
            StandInServer s = StandInServer.start(http, tcp, DATA);
            System.setProperty("norbero.server", "http://127.0.0.1:" + s.httpPort());
            System.setProperty("norbero.tcp.host", "127.0.0.1");
            System.setProperty("norbero.tcp.port", String.valueOf(s.tcpPort()));
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what happens while the server is down, then brings it back on the same ports. */
    public static void down(Runnable whileDown) {
        server.stop();
        try {
            whileDown.run();
        } finally {
            server = start(server.httpPort(), server.tcpPort());
        }
    }

    /** Runs the main looper until the condition holds: the server answers on other threads. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 500) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
