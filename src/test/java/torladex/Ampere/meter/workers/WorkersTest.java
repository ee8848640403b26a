/*
 * Runs each battery worker straight on a thread of its own through TestSupport.start, without
 * WorkManager. For each one it checks which notification it posts at a given level and under which
 * id, and that the post is gone 5 s after the worker ends. The polling workers keep looping until
 * unreadable() sends a broadcast they cannot read. The custom workers read their limits from
 * static String fields of AlertSettings. setUp sets these to 90 and 20 by reflection, and
 * restoreLimits puts back 100 and 15 so later tests see those values.
 */
package torladex.Ampere.meter.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import androidx.work.ListenableWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import torladex.Ampere.meter.Activity.AlertSettings;
import zaka.com.amperemeter.Battery;
import zaka.com.amperemeter.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = app.getSystemService(NotificationManager.class);
        ReflectionHelpers.setStaticField(AlertSettings.class, "fullBatteryLimit", "90");
        ReflectionHelpers.setStaticField(AlertSettings.class, "lowBatteryLimit", "20");
    }

    @After
    public void restoreLimits() {
        ReflectionHelpers.setStaticField(AlertSettings.class, "fullBatteryLimit", "100");
        ReflectionHelpers.setStaticField(AlertSettings.class, "lowBatteryLimit", "15");
    }

    /** Runs the worker at this level until it posts, ends it, and checks the post is removed 5 s later. */
    private Notification postedAt(Class<? extends ListenableWorker> worker, int level, int id) throws Exception {
        new Battery().level(level).send(app);
        Thread thread = TestSupport.start(app, worker);
        // Polls up to 100 times, 100 ms apart, so it waits about 10 s for the post and then reads
        // whatever is there, possibly null.
        for (int wait = 0; wait < 100 && shadowOf(manager).getNotification(id) == null; wait++) {
            Thread.sleep(100);
        }
        Notification posted = shadowOf(manager).getNotification(id);
        // The unreadable broadcast goes out only after the post was seen, so the worker ends after
        // posting, not before.
        unreadable();
        // join with a timeout returns even if the thread lives on; the next assert turns that into
        // a failure named after the worker.
        thread.join(10_000);
        assertFalse(worker.getSimpleName(), thread.isAlive());
        // Removal of the post is expected within 5 s of main-looper time after the worker ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(worker.getSimpleName(), shadowOf(manager).getNotification(id));
        return posted;
    }

    /** A scale of 0 makes the polling workers divide by zero, which ends them. */
    private void unreadable() {
        Battery unreadable = new Battery();
        unreadable.scale = 0;
        unreadable.send(app);
    }

    @Test
    public void eachWorkerPostsAtItsLevel() throws Exception {
        // Each id must be the one the worker posts under; a wrong id makes postedAt wait the full
        // 10 s and return null, which fails at the next line.
        Notification low = postedAt(BatteryWorker.class, 15, 11223);
        assertEquals(" Battery: 15", low.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Charge Your Mobile", low.extras.getString(Notification.EXTRA_TEXT));
        Notification full = postedAt(FullBatteryWorker.class, 100, 11565613);
        assertEquals(" Battery: 100", full.extras.getString(Notification.EXTRA_TITLE));
        Notification customFull = postedAt(CustomFullBatteryWorker.class, 90, 11898913);
        assertEquals("Your Mobile Batter is Full", customFull.extras.getString(Notification.EXTRA_TEXT));
        Notification customLow = postedAt(CustomLowBatteryWorker.class, 20, 110013);
        assertEquals("Your Mobile Batter is Low", customLow.extras.getString(Notification.EXTRA_TEXT));
        // Only the level is set here; the broadcast carries Battery's default temperature.
        Notification hot = postedAt(BatteryHighTempWorker.class, 50, 1114);
        assertEquals("High Temp", hot.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pollingWorkersPostNothingAtOtherLevels() throws Exception {
        // 55 lies between every limit in use here: above 15 and 20, below 90 and 100.
        new Battery().level(55).send(app);
        Thread[] threads = {TestSupport.start(app, BatteryWorker.class), TestSupport.start(app, FullBatteryWorker.class),
                TestSupport.start(app, CustomFullBatteryWorker.class), TestSupport.start(app, CustomLowBatteryWorker.class)};
        // Half a second lets each worker poll; all of them still alive with no notification shows
        // they loop without posting.
        Thread.sleep(500);
        for (Thread thread : threads) {
            assertTrue(thread.isAlive());
        }
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // A single sticky broadcast with a scale of 0 reaches all four workers, since they all
        // read the latest battery broadcast.
        unreadable();
        for (Thread thread : threads) {
            thread.join(10_000);
            assertFalse(thread.isAlive());
        }
    }
}
