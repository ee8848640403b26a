/*
 * Runnable meant to run after a delay; if the watched Future is still pending, it cancels it with
 * interruption and logs a warning.
 */
package billing;

import android.util.Log;

import java.util.concurrent.Future;

public final class TimeoutCanceller implements Runnable{

    public final Future task;
    public final Runnable onTimeout;

    public TimeoutCanceller(Future task, Runnable onTimeout) {
        this.task = task;
        this.onTimeout = onTimeout;
    }

    @Override
    public final void run() {
        if (!task.isDone() && !task.isCancelled()) {
            task.cancel(true);
            Log.w("BillingClient", "Async task is taking too long, cancel it!");
            // The optional timeout callback runs only when a cancellation actually happened.
            if (onTimeout != null) {
                onTimeout.run();
            }
        }
    }

}
