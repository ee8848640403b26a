/*
 * Checks that the application, as an observer of the process lifecycle, shows an interstitial only
 * when the app returns after being stopped, never on the first resume. A small local owner lets
 * the test fire lifecycle events by hand. The test follows the resume_check value in shared
 * preferences and counts show messages in the log.
 */
package torladex.Ampere.meter.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyapplicationTest {

    /** The process lifecycle, as ProcessLifecycleOwner dispatches it to the application. */
    private static final class Process implements LifecycleOwner {
        /**
         * Adding the application as an observer of this registry, then calling
         * handleLifecycleEvent, delivers each event to it as the real process lifecycle would.
         */
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    /**
     * Each interstitial shown logs one message starting with show under this tag, so the count
     * equals the number of shows.
     */
    private static long appBrainShows() {
        return ShadowLog.getLogsForTag("AppBrain").stream().filter(log -> log.msg.startsWith("show")).count();
    }

    @Test
    public void showsTheInterstitialOnlyOnAReturnToTheApp() {
        Myapplication app = (Myapplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
        Process process = new Process();
        process.registry.addObserver(app);

        process.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        // Create stores 0; the first resume moves it to 1 without showing anything.
        assertEquals(0, prefs.getInt("resume_check", -1));
        process.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        assertEquals(1, prefs.getInt("resume_check", -1));
        assertEquals(0, appBrainShows());

        // A stop followed by a resume counts as a return to the app, giving exactly one show, and
        // the first log under the tag is a preload made before it.
        process.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        assertEquals(1, appBrainShows());
        assertTrue(ShadowLog.getLogsForTag("AppBrain").get(0).msg.startsWith("preload"));

        process.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // Destroy sets resume_check back to 0, so the next process start again skips the first
        // resume.
        assertEquals(0, prefs.getInt("resume_check", -1));
    }
}
