/*
 * Drives an RxJava Observable to its end for the repository tests under Robolectric. run
 * subscribes and records the last value, the error and a done flag in a three-slot array. It then
 * alternately idles the main looper and sleeps until done. value and error unpack that array and
 * fail the test when the call ended the other way.
 */
package com.sj.baselibrary.remote.repository;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.Observable;

import java.net.ServerSocket;

/** Runs a repository call to its end, idling the main looper its results are delivered on (bounded: 5 s). */
final class Await {
    private Await() {
    }

    /**
     * Returns the last value emitted, or null if the call completed without emitting.
     */
    static <T> T value(Observable<T> observable) {
        Object[] result = run(observable);
        if (result[1] != null) {
            throw new AssertionError("call failed", (Throwable) result[1]);
        }
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    static Throwable error(Observable<?> observable) {
        Object[] result = run(observable);
        if (result[1] == null) {
            throw new AssertionError("call succeeded: " + result[0]);
        }
        return (Throwable) result[1];
    }

    /** A loopback URL nothing listens on. */
    static String closedUrl() throws Exception {
        // Binding port 0 gets a free port, and try-with-resources closes the socket again before
        // the URL is used.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    private static Object[] run(Observable<?> observable) {
        // Slot 0 holds the last value, slot 1 the error, and slot 2 becomes non-null once the call
        // has ended either way.
        Object[] result = new Object[3];
        observable.subscribe(v -> result[0] = v, e -> {
            result[1] = e;
            result[2] = true;
        }, () -> result[2] = true);
        // counted: under Robolectric the clock stands still
        for (int i = 0; i < 500 && result[2] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // 500 rounds of 5 ms each is where the 5 s bound comes from.
        if (result[2] == null) {
            throw new AssertionError("no answer within 5 s");
        }
        return result;
    }
}
