/*
 * Creates BatteryConsumingService under Robolectric and checks three things. Its foreground
 * notification (id 1, channel "1") shows the battery current as its text. Later battery broadcasts
 * refresh that text while the companion's timer flag is on. Nothing refreshes with the flag off or
 * after the service is destroyed.
 */
package torladex.Ampere.meter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import zaka.com.amperemeter.Battery;

@RunWith(RobolectricTestRunner.class)
public class BatteryConsumingServiceTest {

    /**
     * The timer flag is static, so it is turned back on even when an assertion fails, or later
     * tests would run with the timer off.
     */
    @After
    public void enableTimer() {
        BatteryConsumingService.BatteryServiceCompanion.setTimerEnabled(true);
    }

    /**
     * Throws a NullPointerException when no foreground notification was posted, so call it only on
     * a created service.
     */
    private static String text(BatteryConsumingService service) {
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void showsTheCurrentInItsForegroundNotificationAndRefreshesWhileEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        // Sent before create() so the notification posted during create already reads -350.
        new Battery().current(-350).send(app);
        BatteryConsumingService service = Robolectric.buildService(BatteryConsumingService.class).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("1", notification.getChannelId());
        assertEquals("Battery Manager", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("-350", text(service));

        new Battery().current(1200).send(app);
        // Six seconds of looper time must include at least one refresh for 1200 to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("1200", text(service));

        BatteryConsumingService.BatteryServiceCompanion.setTimerEnabled(false);
        new Battery().current(800).send(app);
        // With the flag off, even 30 s bring no refresh, so 800 never shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("1200", text(service));

        BatteryConsumingService.BatteryServiceCompanion.setTimerEnabled(true);
        // A second service, destroyed at once, is expected to hold no foreground notification
        // after the same 6 s that refreshed the first.
        ServiceController<BatteryConsumingService> stopped = Robolectric.buildService(BatteryConsumingService.class).create();
        stopped.destroy();
        new Battery().current(500).send(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(stopped.get()).getLastForegroundNotification());
    }
}
