/*
 * Polls the condition for up to 15 seconds of wall time, idling the main looper and sleeping 20 ms
 * between checks. It fails the test on timeout and idles once more after success so that work
 * queued by the last step runs.
 */
package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: Volley hands its replies to the main thread. */
public final class Await {
    private Await() {}

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
