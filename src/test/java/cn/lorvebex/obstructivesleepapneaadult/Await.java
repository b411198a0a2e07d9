package cn.lorvebex.obstructivesleepapneaadult;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for work that a worker thread posts back to the main looper (the app's HTTP callbacks).
 */
public final class Await {

    private Await() {
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idle before reading the condition so callbacks already posted run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                // The short sleep lets the worker thread post its callback; idling the looper
                // alone does not run it.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keep the interrupt flag and stop waiting without failing.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
