package zaka.com.amperemeter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import torladex.Ampere.meter.newLayout.MainActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Test helpers. Robolectric installs no content provider, so the WorkManager that the app's manifest
 * would start is set up here; it holds its work, since the polling workers never end by themselves.
 */
public final class TestSupport {

    public static void install(Context context) {
        Configuration configuration = new Configuration.Builder().setExecutor(command -> { }).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    /** Starts the main screen after this battery's broadcast, once the Info page reads it (2 s). */
    public static MainActivity startMain(Context context, Battery battery) {
        battery.send(context);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /** Starts the launcher activity that the manifest names, as Android would, and idles 3 s. */
    public static Activity startLauncher(Context context) throws ClassNotFoundException {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /** Whether work under this tag waits or runs. */
    public static boolean scheduled(Context context, String tag) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosByTag(tag).get();
        return infos.stream().anyMatch(info -> !info.getState().isFinished());
    }

    /**
     * Creates the worker as WorkManager does and runs it on a thread of its own, which ends when the
     * worker returns or throws (the polling workers only throw, on a battery scale of 0).
     */
    public static Thread start(Context context, Class<? extends ListenableWorker> type) {
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 1, Runnable::run, null,
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        androidx.work.Worker worker = (androidx.work.Worker) WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(context, type.getName(), parameters);
        Thread thread = new Thread(worker::doWork);
        thread.setDaemon(true);
        thread.setUncaughtExceptionHandler((t, e) -> { });
        thread.start();
        return thread;
    }

    /** The first visible view under root whose text is this. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
