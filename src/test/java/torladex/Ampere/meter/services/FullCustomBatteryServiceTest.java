/*
 * Checks the alert that FullCustomBatteryService posts under notification id 13. It is posted when
 * the level reaches 100 or falls to 15, only once per crossing, and again only after the level has
 * been back between those limits. tickAt sends a level and lets 5 s of main-looper time pass,
 * which the test expects to cover one check. Cancelling id 13 in the shadow NotificationManager
 * empties the slot, so a later null proves that no new alert came.
 */
package torladex.Ampere.meter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.battery.info.NotificationPrefs;
import zaka.com.amperemeter.Battery;

@RunWith(RobolectricTestRunner.class)
public class FullCustomBatteryServiceTest {
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = app.getSystemService(NotificationManager.class);
    }

    private void tickAt(int level) {
        new Battery().level(level).send(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private Notification alert() {
        return shadowOf(manager).getNotification(13);
    }

    @Test
    public void postsEachAlertOnceACrossingAndReArmsInside() {
        new Battery().level(100).send(app);
        FullCustomBatteryService service = Robolectric.buildService(FullCustomBatteryService.class).create().get();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        // idle() runs the work queued during create, so the first alert is there without waiting
        // for a tick.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mobile Charging is Full", alert().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Your Mobile phone is charging is 100", alert().extras.getString(Notification.EXTRA_TITLE));

        // After the cancel, the two ticks at 100 post nothing because the level stays full, 50
        // re-arms the alert, and the next 100 posts it again.
        manager.cancel(13);
        tickAt(100);
        assertNull(alert());
        tickAt(100);
        assertNull(alert());
        tickAt(50);
        assertNull(alert());
        tickAt(100);
        assertEquals("Mobile Charging is Full", alert().extras.getString(Notification.EXTRA_TEXT));

        tickAt(15);
        assertEquals("Mobile Charging is Low", alert().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Your Mobile phone is charging is 15", alert().extras.getString(Notification.EXTRA_TITLE));
        // 10 stays under the low limit, so there is no second post; 16 re-arms the alert and 15
        // posts it again.
        manager.cancel(13);
        tickAt(10);
        assertNull(alert());
        tickAt(16);
        tickAt(15);
        assertEquals("Mobile Charging is Low", alert().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void noAlertComesOnceTheServiceIsDestroyed() {
        new Battery().level(50).send(app);
        // The service is created at 50, so no alert is due at start, and it is destroyed before
        // the tick to 100.
        Robolectric.buildService(FullCustomBatteryService.class).create().destroy();
        tickAt(100);
        assertNull(alert());
    }

    @Test
    public void simplePatternPostsTheSimpleAlert() {
        // With the full-charge pattern off, the alert's title is the fixed "Full Battery Alert" in
        // place of the level sentence.
        new NotificationPrefs(app).setFullChargeEnabled(false);
        new Battery().level(100).send(app);
        Robolectric.buildService(FullCustomBatteryService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Full Battery Alert", alert().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mobile Charging is Full", alert().extras.getString(Notification.EXTRA_TEXT));
    }
}
