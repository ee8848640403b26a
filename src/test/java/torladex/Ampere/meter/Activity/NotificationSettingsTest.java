/*
 * Robolectric tests drive the notification settings screen. It opens from the setting screen and
 * finishes on up with a rotate transition. Its on/off box starts and stops BatteryConsumingService
 * and flips that service's static timer flag, and the box state is restored in a new instance. Its
 * simple and detailed pattern boxes exclude each other and set notification flags. Further buttons
 * open channel and app notification settings, open MainActivity, clear posted notifications, and
 * reset everything. Because the timer flag is static, enableTimer sets it back to true after every
 * test.
 */
package torladex.Ampere.meter.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.battery.info.NotificationPrefs;
import torladex.Ampere.meter.newLayout.MainActivity;
import torladex.Ampere.meter.services.BatteryConsumingService;
import zaka.com.amperemeter.Battery;
import zaka.com.amperemeter.R;
import zaka.com.amperemeter.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void enableTimer() {
        // The timer flag lives on the service's companion and outlives each test, so it is turned
        // back on here whatever the test left.
        BatteryConsumingService.BatteryServiceCompanion.setTimerEnabled(true);
    }

    /**
     * Reads the component class name from a started or stopped intent.
     */
    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void opensFromTheSettingsScreenAndBackFinishesWithTheRotation() {
        setting settings = Robolectric.buildActivity(setting.class).setup().get();
        settings.findViewById(R.id.notification_setting).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The screen is built from the intent the setting screen recorded, so it starts the same
        // way a real tap would start it.
        NotificationSettings activity = Robolectric.buildActivity(NotificationSettings.class, intent).setup().get();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The view with id my_template is gone on this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.my_template).getVisibility());
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
        // Finishing via up also sets the rotate_in and rotate_out animations for the transition.
        assertEquals(R.anim.rotate_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.rotate_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void onOffBoxStartsAndStopsTheLiveNotificationAndIsRestored() {
        ActivityController<NotificationSettings> controller = Robolectric.buildActivity(NotificationSettings.class).setup();
        CheckBox box = controller.get().findViewById(R.id.onoffNotif);
        // The flag is turned off before the click, so its being on afterwards proves the click
        // itself turned it on.
        BatteryConsumingService.BatteryServiceCompanion.setTimerEnabled(false);
        box.performClick();
        assertTrue(BatteryConsumingService.BatteryServiceCompanion.isTimerEnabled());
        assertEquals(BatteryConsumingService.class.getName(), started(shadowOf(app).getNextStartedService()));
        assertEquals("This Battery Notifications used a lot of battery power", ShadowToast.getTextOfLatestToast());
        // The second click reverses the first: flag off, service stopped and the cancel toast
        // shown.
        box.performClick();
        assertFalse(BatteryConsumingService.BatteryServiceCompanion.isTimerEnabled());
        assertEquals(BatteryConsumingService.class.getName(), started(shadowOf(app).getNextStoppedService()));
        assertEquals("Battery Notifications Canceled", ShadowToast.getTextOfLatestToast());

        // A third click leaves the box checked; pause and stop persist that state, and the started
        // services are cleared so the next started service can only come from the restored screen.
        box.performClick();
        controller.pause().stop();
        shadowOf(app).clearStartedServices();
        NotificationSettings again = Robolectric.buildActivity(NotificationSettings.class).setup().get();
        assertTrue(again.<CheckBox>findViewById(R.id.onoffNotif).isChecked());
        assertEquals(BatteryConsumingService.class.getName(), started(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void simpleAndDetailedPatternsExcludeEachOtherAndSetTheFullChargeFlag() {
        NotificationSettings activity = Robolectric.buildActivity(NotificationSettings.class).setup().get();
        CheckBox simple = activity.findViewById(R.id.simpleNotificationIcon);
        CheckBox detailed = activity.findViewById(R.id.largeIconInNotification);
        NotificationPrefs prefs = new NotificationPrefs(app);
        detailed.setChecked(true);
        // Checking simple while detailed is checked unchecks detailed; the simple pattern leaves
        // the full charge flag off but the full notification flag on.
        simple.setChecked(true);
        assertFalse(detailed.isChecked());
        assertFalse(prefs.isFullChargeEnabled());
        assertTrue(prefs.isFullNotificationEnabled());
        // Checking detailed then unchecks simple and turns the full charge flag on.
        detailed.setChecked(true);
        assertFalse(simple.isChecked());
        assertTrue(prefs.isFullChargeEnabled());
    }

    @Test
    public void otherControlsOpenChannelsSystemSettingsAndInfoAndClearOrReset() {
        // A sample low battery alert is posted first so there is a notification for the simple
        // pattern button to clear later.
        TestSupport.install(app);
        new Battery().send(app);
        AlertSettings alerts = Robolectric.buildActivity(AlertSettings.class).setup().get();
        TestSupport.withText(alerts.getWindow().getDecorView(), "Try low alert").performClick();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertFalse(shadowOf(manager).getAllNotifications().isEmpty());

        NotificationSettings activity = Robolectric.buildActivity(NotificationSettings.class).setup().get();
        activity.findViewById(R.id.charging).performClick();
        Intent charging = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", charging.getAction());
        assertEquals("charging_behaviour_notification_channel_id", charging.getStringExtra("android.provider.extra.CHANNEL_ID"));
        activity.findViewById(R.id.notCharging).performClick();
        assertEquals("not_charging_behaviour_notification_channel_id",
                shadowOf(activity).getNextStartedActivity().getStringExtra("android.provider.extra.CHANNEL_ID"));
        // With activity checking on, starts that no activity resolves throw, so these clicks must
        // not crash the screen.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.charging).performClick();
        activity.findViewById(R.id.notCharging).performClick();
        shadowOf(app).checkActivities(false);
        // The system button opens the app-level notification page for this package rather than a
        // single channel.
        activity.findViewById(R.id.notification_system_bt).performClick();
        Intent system = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", system.getAction());
        assertEquals(app.getPackageName(), system.getStringExtra("android.provider.extra.APP_PACKAGE"));
        activity.findViewById(R.id.additionalinfo).performClick();
        assertEquals(MainActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));

        // The simple pattern button clears every posted notification, including the sample alert,
        // and shows its toast.
        activity.findViewById(R.id.simpleNotif).performClick();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals("Simple Notification Pattren Applied", ShadowToast.getTextOfLatestToast());

        CheckBox onOff = activity.findViewById(R.id.onoffNotif);
        CheckBox simple = activity.findViewById(R.id.simpleNotificationIcon);
        // Both boxes are checked first so that Reset all visibly unchecks them and stops the
        // service.
        onOff.setChecked(true);
        simple.setChecked(true);
        TestSupport.withText(activity.getWindow().getDecorView(), "Reset all").performClick();
        assertFalse(onOff.isChecked());
        assertFalse(simple.isChecked());
        assertEquals(BatteryConsumingService.class.getName(), started(shadowOf(app).getNextStoppedService()));
    }
}
