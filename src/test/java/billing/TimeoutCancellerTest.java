/*
 * Checks TimeoutCanceller: running it on a task that has not finished cancels the task and calls
 * the timeout callback once. A null callback is accepted, and a task that has already finished is
 * left alone without a callback.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TimeoutCancellerTest {

    @Test
    public void cancelsOnlyAPendingTaskAndThenRunsOnTimeout() {
        AtomicInteger timeouts = new AtomicInteger();
        FutureTask<String> pending = new FutureTask<>(() -> "late");
        new TimeoutCanceller(pending, timeouts::incrementAndGet).run();
        assertTrue(pending.isCancelled());
        assertEquals(1, timeouts.get());

        FutureTask<String> withoutCallback = new FutureTask<>(() -> "late");
        new TimeoutCanceller(withoutCallback, null).run();
        assertTrue(withoutCallback.isCancelled());

        FutureTask<String> done = new FutureTask<>(() -> "on time");
        // Running the task first completes it, so the canceller finds nothing to cancel and the
        // count stays 1.
        done.run();
        new TimeoutCanceller(done, timeouts::incrementAndGet).run();
        assertFalse(done.isCancelled());
        assertEquals(1, timeouts.get());
    }
}
