package com.galrevio.supermarket;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.galrevio.supermarket.model.network.RetrofitClient;
import com.galrevio.supermarket.stubs.backend.BackendServer;
import com.galrevio.supermarket.ui.main.MainActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Shared test helpers: the backend stand-in, started once and reset to its seed for each test,
 * and a wait that runs the main looper while replies come in on network threads.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts (once) the backend stand-in, points the app at it and resets it to its seed. */
    public static BackendServer backend() {
        // startShared also points the app back at the server, undoing closedBackend.
        BackendServer server = BackendServer.startShared();
        // Back to the seed, so no test sees another's logins, codes or changes.
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Wall-clock time, not looper time: the replies arrive on real network threads that the
        // looper clock does not drive.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs the callbacks the network threads posted to the main thread. Without it, no
            // reply would ever reach the screens.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Tested after the condition, so the condition always gets a final check first.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // Gives the network threads time to run between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
                fail("interrupted waiting for " + what);
            }
        }
    }

    /** Points the app at a closed local port, where every call fails; startShared() undoes it. */
    public static void closedBackend() throws IOException {
        // Port 0 takes a free port. The socket closes at the end of the try, so connections to
        // that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(BackendServer.BASE_URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort() + "/api/");
        }
    }

    /** Runs the main looper until the app's current client has no call left and its replies ran. */
    public static void waitForReplies() {
        // Assumes the client's call factory is OkHttp, since its Dispatcher counts the calls.
        Dispatcher calls = ((OkHttpClient) RetrofitClient.getClient().callFactory()).dispatcher();
        // Both running and queued calls must be zero; a queued call has not started yet.
        waitUntil("replies", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        // The last reply's callback may be posted after the count reaches zero, so the looper runs
        // once more.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens and leaves each screen before its reply is handled, first with the backend answering,
     * then with every call failing (a closed port).
     */
    public static void openAndLeaveEach(MainActivity main, Bundle args, int... screens) throws IOException {
        try {
            for (int round = 0; round < 2; round++) {
                if (round == 1) closedBackend();
                for (int screen : screens) {
                    openAndLeave(main, screen, args);
                }
            }
        } finally {
            // In finally, so the app is pointed back at the server even when a screen throws.
            BackendServer.startShared();
        }
    }

    /**
     * Opens the screen through MainActivity's NavController, leaves it before any reply is
     * handled, then lets the replies in.
     */
    private static void openAndLeave(MainActivity main, int screen, Bundle args) {
        NavController nav = Navigation.findNavController(main, R.id.main_fragment);
        nav.navigate(screen, args);
        // Run without the looper, so the screen is built and its request sent, but no reply can be
        // handled before it is left.
        settle(main);
        nav.popBackStack();
        settle(main);
        // The replies arrive after the screen is gone, which is the case this helper exists to
        // exercise.
        waitForReplies();
    }

    /** Runs MainActivity's pending screen changes at once, without running the looper. */
    public static void settle(MainActivity main) {
        main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getChildFragmentManager()
                .executePendingTransactions();
    }
}
