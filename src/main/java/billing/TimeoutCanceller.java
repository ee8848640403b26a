package billing;

import com.google.android.gms.internal.play_billing.zza;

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
        Future task = this.task;
        Runnable onTimeout = this.onTimeout;
        // Acts only on a task that is still pending. A task that finished just before the timeout
        // keeps its result, and onTimeout does not run.
        if (!task.isDone() && !task.isCancelled()) {
            task.cancel(true);
            zza.zzk("BillingClient", "Async task is taking too long, cancel it!");
            // onTimeout is optional; null means the task is only cancelled.
            if (onTimeout != null) {
                onTimeout.run();
            }
        }
    }

}
