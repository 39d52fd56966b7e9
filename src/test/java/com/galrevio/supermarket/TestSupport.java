package com.galrevio.supermarket;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrevio.supermarket.stubs.backend.BackendServer;

import java.util.function.BooleanSupplier;

/**
 * Shared test helpers: the backend stand-in, started once and reset to its seed for each test,
 * and a wait that runs the main looper while replies come in on network threads.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts (once) the backend stand-in, points the app at it and resets it to its seed. */
    public static BackendServer backend() {
        BackendServer server = BackendServer.startShared();
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted waiting for " + what);
            }
        }
    }
}
