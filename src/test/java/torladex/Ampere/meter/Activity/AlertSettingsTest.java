/*
 * Robolectric tests drive the alert settings screen through each of its controls. They cover
 * opening it from the main drawer, back and up navigation, and the three alert checkboxes that
 * flip preference flags and schedule or cancel periodic work. They also cover the dialogs that
 * save custom full and low limits and start a service, and the buttons that open channel settings,
 * post sample alerts or delete a channel. setUp prepares the application and a 50% battery before
 * every test. restoreLimits puts the class-wide limits back afterwards, because a saved limit
 * would otherwise carry into later tests.
 */
package torladex.Ampere.meter.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.battery.info.NotificationPrefs;
import torladex.Ampere.meter.newLayout.MainActivity;
import torladex.Ampere.meter.services.FullCustomBatteryService;
import zaka.com.amperemeter.Battery;
import zaka.com.amperemeter.R;
import zaka.com.amperemeter.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AlertSettingsTest {
    private Application app;

    @Before
    public void setUp() {
        // Each test starts with test support installed and a battery state at level 50 already
        // sent to the application, so any screen built afterwards finds a battery state to read.
        app = RuntimeEnvironment.getApplication();
        TestSupport.install(app);
        new Battery().level(50).send(app);
    }

    @After
    public void restoreLimits() {
        // Both limits are static fields on AlertSettings, so the 90 and 20 saved by the custom
        // limit test would leak into later tests; 100 and 15 are put back after every test, and
        // the full alert toast relies on the 100.
        ReflectionHelpers.setStaticField(AlertSettings.class, "fullBatteryLimit", "100");
        ReflectionHelpers.setStaticField(AlertSettings.class, "lowBatteryLimit", "15");
    }

    /**
     * setup runs create, start and resume; the main looper is then idled so work the screen posts
     * while starting has run before any assertion reads the views.
     */
    private AlertSettings open() {
        AlertSettings activity = Robolectric.buildActivity(AlertSettings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensFromTheDrawerWithUpArrowFlagsAndSavedLimits() {
        // The full limit is saved before any screen exists, so the 90 checked below can only come
        // from the screen reading saved preferences at start, not from a dialog.
        app.getSharedPreferences("CUSTOMFULLBATTERYVALUE", Context.MODE_PRIVATE).edit().putString("customFull", "90").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigation_view))
                .getMenu().performIdentifierAction(R.id.action_alert_setting, 0);
        // The drawer item only records the start request; that recorded intent is then used to
        // build the real screen, so it launches with whatever the drawer put in it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AlertSettings.class.getName(), intent.getComponent().getClassName());

        AlertSettings activity = Robolectric.buildActivity(AlertSettings.class, intent).setup().get();
        ActionBar actionBar = activity.getSupportActionBar();
        // The display options are a bit mask of several flags; a nonzero result for the home-as-up
        // bit means the up arrow is shown.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // On a fresh install all three alert boxes start checked.
        assertTrue(((CheckBox) activity.findViewById(R.id.chk111)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.chk2)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.chk31)).isChecked());
        assertEquals("90", ((TextView) activity.findViewById(R.id.setcustomfullBatteryLimit)).getText().toString());
        assertEquals("90", ((TextView) activity.findViewById(R.id.custombatteryfullsettings)).getText().toString());

        // Up navigation finishes this screen rather than starting another one.
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFinishesWithAdsOnThroughTheAdHelperAndWithAdsOffDirectly() {
        // With no ad_value saved the screen takes its ads-on path, and back still ends in
        // finishing.
        AlertSettings withAds = open();
        withAds.onBackPressed();
        assertTrue(withAds.isFinishing());

        // An ad_value of 10 is the value MainActivityTest sees stored after a purchase; with it
        // the adHelper field stays null and back finishes directly.
        app.getSharedPreferences("your_prefs", Context.MODE_PRIVATE).edit().putInt("ad_value", 10).commit();
        AlertSettings withoutAds = open();
        assertNull(ReflectionHelpers.getField(withoutAds, "adHelper"));
        withoutAds.onBackPressed();
        assertTrue(withoutAds.isFinishing());
    }

    @Test
    public void eachBoxSetsItsFlagAndSchedulesOrCancelsItsWork() throws Exception {
        // The controller is kept so the pause that saves the box states can be driven at the end.
        ActivityController<AlertSettings> controller = Robolectric.buildActivity(AlertSettings.class).setup();
        AlertSettings activity = controller.get();
        NotificationPrefs prefs = new NotificationPrefs(activity);
        // The two arrays pair up by index: chk2 with the low battery work, chk31 with high
        // temperature and chk111 with full battery.
        int[] boxes = {R.id.chk2, R.id.chk31, R.id.chk111};
        String[] tags = {"PeriodicLowWorker", "PeriodicHighTempWorker", "PeriodicFullWorker"};
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = activity.findViewById(boxes[i]);
            // Each box starts checked, so its periodic work is already scheduled before the first
            // toggle.
            assertTrue(tags[i], TestSupport.scheduled(activity, tags[i]));

            // Unchecking a box cancels only that box's tagged work and shows the cancel toast.
            box.setChecked(false);
            assertEquals("Notification Canceld", ShadowToast.getTextOfLatestToast());
            assertFalse(tags[i], TestSupport.scheduled(activity, tags[i]));

            // Checking again schedules the work anew; the box is then unchecked so all three flags
            // end false, as the next assertions require.
            box.setChecked(true);
            assertTrue(tags[i], TestSupport.scheduled(activity, tags[i]));
            box.setChecked(false);
        }
        assertFalse(prefs.isLowNotificationEnabled());
        assertFalse(prefs.isHighTempEnabled());
        assertFalse(prefs.isFullNotificationEnabled());

        ((CheckBox) activity.findViewById(R.id.chk111)).setChecked(true);
        // Checking the full box alone reports the current full limit, which is 100 because
        // restoreLimits reset it after the previous test.
        assertEquals("Notification Set On 100", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.isFullNotificationEnabled());
        // Pausing writes the box states to the activity's own preferences; each default is the
        // opposite of the expected value, so a missing key fails the assertion.
        controller.pause();
        SharedPreferences saved = activity.getPreferences(Context.MODE_PRIVATE);
        assertTrue(saved.getBoolean("btryFullChecked", false));
        assertFalse(saved.getBoolean("btryLowChecked", true));
        assertFalse(saved.getBoolean("btryHighTempChecked", true));
    }

    @Test
    public void customLimitsAreShownSavedAndStartTheService() {
        AlertSettings activity = open();
        // Pressing OK with an empty field only shows a toast and leaves the dialog open.
        activity.findViewById(R.id.setcustomfullBatteryLimit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("Please Enter Value", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.textId)).setText("90");
        // With 90 entered, OK closes the dialog and the value reaches both text views, the saved
        // preference, the static full limit and a started FullCustomBatteryService.
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("90", ((TextView) activity.findViewById(R.id.setcustomfullBatteryLimit)).getText().toString());
        assertEquals("90", ((TextView) activity.findViewById(R.id.custombatteryfullsettings)).getText().toString());
        assertEquals("90", activity.getSharedPreferences("CUSTOMFULLBATTERYVALUE", Context.MODE_PRIVATE).getString("customFull", null));
        assertEquals("90", AlertSettings.Companion.getFullBatteryLimit());
        assertEquals(FullCustomBatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The low limit goes through the same kind of dialog but is saved under a different
        // preference file and key; only the fact that some service starts is checked, not which
        // one.
        activity.findViewById(R.id.setcustomlowBatteryLimit).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textId)).setText("20");
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("20", ((TextView) activity.findViewById(R.id.custombatterylowsetting)).getText().toString());
        assertEquals("20", activity.getSharedPreferences("CUSTOMlOWBATTERYVALUE", Context.MODE_PRIVATE).getString("customLow", null));
        assertEquals("20", AlertSettings.Companion.getLowBatteryLimit());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void channelButtonsOpenTheirChannelsAndTryButtonsPostTheirAlerts() {
        // Each row pairs a button label with the channel id whose system settings page it should
        // open.
        AlertSettings activity = open();
        String[][] channels = {{"Full alert sound", "full_notification_channel_id"},
                {"High temperature alert sound", "high_temp_notification_channel_id"},
                {"Low alert sound", "egg_notification_channel_id"}};
        for (String[] channel : channels) {
            // withText looks the button up by its visible label anywhere in the window.
            TestSupport.withText(activity.getWindow().getDecorView(), channel[0]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", intent.getAction());
            assertEquals(channel[1], intent.getStringExtra("android.provider.extra.CHANNEL_ID"));
            assertEquals(app.getPackageName(), intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
            // With activity checking on, a start that no activity can resolve throws, so the
            // second click shows the button survives that; checking is switched back off for the
            // next row.
            shadowOf(app).checkActivities(true);
            TestSupport.withText(activity.getWindow().getDecorView(), channel[0]).performClick();
            shadowOf(app).checkActivities(false);
        }

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Each row holds a button label, the notification id it posts under, and the expected
        // title and text; the id is parsed to look the notification up.
        String[][] alerts = {{"Try full alert", "13", "Full Battery Alert", "Mobile Charging is Full"},
                {"Try high temperature alert", "12", "High Temperature Alert", "OverHeating"},
                {"Try low alert", "1", "Low Battery Alert", "Charge Your Mobile"}};
        for (String[] alert : alerts) {
            TestSupport.withText(activity.getWindow().getDecorView(), alert[0]).performClick();
            Notification notification = shadowOf(manager).getNotification(Integer.parseInt(alert[1]));
            assertEquals(alert[2], notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(alert[3], notification.extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void removeChannelDeletesTheLowBatteryChannel() {
        // Building MainActivity first creates the notification channels, so the low battery
        // channel exists before this screen deletes it.
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("egg_notification_channel_id"));
        AlertSettings activity = open();
        TestSupport.withText(activity.getWindow().getDecorView(), "Remove low alert channel").performClick();
        assertNull(manager.getNotificationChannel("egg_notification_channel_id"));
    }
}
