/*
 * Robolectric tests for the Info page. They cover the values taken from each battery broadcast,
 * the names given to health, status and plug codes, the current reading with its stored minimum
 * and maximum, receiver registration over the screen's life, the estimate shown without a reading,
 * the unit toggles, the charge-time dialog, and the rows and links. The prefs field opens the same
 * "your_prefs" file the app writes, so tests can read what it stored and preset what it reads.
 */
package app.battery.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import torladex.Ampere.meter.newLayout.MainActivity;
import zaka.com.amperemeter.Battery;
import zaka.com.amperemeter.R;
import zaka.com.amperemeter.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoFragmentTest {
    private Application app;
    private SharedPreferences prefs;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the send runs the page's receiver before the caller asserts.
     */
    private void receive(Battery battery) {
        battery.send(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsABroadcastsValuesAndTheNextBroadcastReplacesThem() {
        Battery battery = new Battery().level(42).charging(BatteryManager.BATTERY_PLUGGED_AC);
        // 305 is shown as "30 ℃", so the reading is taken in tenths of a degree and the fraction
        // is dropped.
        battery.temperature = 305;
        activity = TestSupport.startMain(app, battery);
        assertEquals("42%", text(R.id.tv_level_detail));
        assertEquals("Li-ion", text(R.id.tv_technology_detaile));
        assertEquals("Good", text(R.id.tv_health_detaile));
        assertEquals("30 ℃", text(R.id.tv_temperature_detaile));
        assertEquals("3.85 V", text(R.id.tv_voltage_detaile));
        // The remaining figure is 100 minus the level: 100 − 42 = 58.
        assertEquals("58%", text(R.id.tv_remaning_detaile));
        assertEquals("Charging", text(R.id.tv_main_flowing_current_detaile));
        assertEquals("AC", text(R.id.tv_charger_detaile));
        assertEquals(Build.MODEL, text(R.id.tv_model_detaile));
        assertEquals(Build.ID, text(R.id.tv_build_id_detaile));
        assertEquals(Build.VERSION.RELEASE, text(R.id.tv_version_detaile));
        assertTrue(text(R.id.tv_capacity_detail).matches("\\d+\\.\\d+mAh"));

        Battery other = new Battery().level(80);
        other.health = BatteryManager.BATTERY_HEALTH_OVERHEAT;
        other.voltage = 4200;
        other.technology = "Li-poly";
        receive(other);
        assertEquals("80%", text(R.id.tv_level_detail));
        assertEquals("Overheat", text(R.id.tv_health_detaile));
        assertEquals("4.2 V", text(R.id.tv_voltage_detaile));
        assertEquals("Li-poly", text(R.id.tv_technology_detaile));
        assertEquals("Discharging", text(R.id.tv_main_flowing_current_detaile));
        // With no plug the charger text is "----" and the status follows the broadcast, here
        // "Discharging".
        assertEquals("----", text(R.id.tv_charger_detaile));

        Battery absent = new Battery().level(30);
        absent.present = false;
        absent.technology = "NiMH";
        receive(absent);
        assertEquals("30%", text(R.id.tv_level_detail));
        assertEquals("Li-poly", text(R.id.tv_technology_detaile));
        // A broadcast marked not present still updates the level, but technology and remaining
        // keep the earlier values: "Li-poly" and 100 − 80 = 20, not 70 from this broadcast's 30%.
        assertEquals("20%", text(R.id.tv_remaning_detaile));
    }

    @Test
    public void namesHealthCodesStatusesAndPlugTypes() {
        activity = TestSupport.startMain(app, new Battery());
        int[] healths = {BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_HEALTH_OVERHEAT,
                BatteryManager.BATTERY_HEALTH_DEAD, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE,
                BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE, BatteryManager.BATTERY_HEALTH_COLD};
        // COLD is shown as "Dead" and UNSPECIFIED_FAILURE as "Failure".
        String[] healthTexts = {"Good", "Overheat", "Dead", "Over voltage", "Failure", "Dead"};
        int[] plugs = {BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_PLUGGED_USB,
                BatteryManager.BATTERY_PLUGGED_WIRELESS, BatteryManager.BATTERY_PLUGGED_AC,
                BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_PLUGGED_WIRELESS};
        // A wireless plug is shown as "Other".
        String[] plugTexts = {"AC", "USB", "Other", "AC", "USB", "Other"};
        for (int i = 0; i < healths.length; i++) {
            Battery battery = new Battery().charging(plugs[i]);
            battery.health = healths[i];
            receive(battery);
            assertEquals(healthTexts[i], text(R.id.tv_health_detaile));
            assertEquals(plugTexts[i], text(R.id.tv_charger_detaile));
        }
        int[] statuses = {BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_STATUS_FULL,
                BatteryManager.BATTERY_STATUS_UNKNOWN};
        String[] statusTexts = {"Not charging", "Full", "Unknown"};
        for (int i = 0; i < statuses.length; i++) {
            Battery battery = new Battery();
            battery.status = statuses[i];
            receive(battery);
            assertEquals(statusTexts[i], text(R.id.tv_main_flowing_current_detaile));
            // Every unplugged status leaves the charger text at "----".
            assertEquals("----", text(R.id.tv_charger_detaile));
        }
    }

    @Test
    public void showsTheCurrentInMilliampsAndKeepsItsRange() {
        // A reading of 900000 is shown as 900 mA, while 1200 and 700 are shown as they are, so
        // only large readings are scaled down by 1000.
        activity = TestSupport.startMain(app, new Battery().current(900_000));
        assertEquals("900 mA", text(R.id.tv_charging_state));
        receive(new Battery().current(1200));
        assertEquals("1200 mA", text(R.id.tv_charging_state));
        receive(new Battery().current(700));
        assertEquals("700 mA", text(R.id.tv_min_cruuent));
        assertEquals("1200 mA", text(R.id.tv_max_current_detail));
        // The range is stored as longs: after 900, 1200 and 700 the minimum is 700 and the maximum
        // is 1200. The later −450 lowers the minimum again.
        assertEquals(700, prefs.getLong("min_current", 0));
        assertEquals(1200, prefs.getLong("max_current", 0));
        receive(new Battery().current(-450_000));
        assertEquals("-450 mA", text(R.id.tv_charging_state));
        assertEquals("-450 mA", text(R.id.tv_min_cruuent));
        // The no-reading message stays hidden while a real current is available.
        assertEquals(View.GONE, activity.findViewById(R.id.message).getVisibility());
    }

    @Test
    public void stopsListeningOnceTheScreenIsDestroyed() {
        new Battery().send(app);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The clock is moved three seconds ahead so that registration done in delayed work is
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED);
        assertFalse(shadowOf(app).getReceiversForIntent(changed).isEmpty());
        screen.destroy();
        // Five more seconds after destroy let any delayed work run, and still no receiver may
        // remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(app).getReceiversForIntent(changed).isEmpty());
    }

    @Test
    public void withoutAReadingShowsAnEstimateAndTheNoChipDialog() {
        activity = TestSupport.startMain(app, new Battery());
        int estimate = Integer.parseInt(text(R.id.tv_charging_state).replace(" mA", ""));
        // Without a reading the page shows an estimate; only its range is fixed, so the test
        // checks bounds: −399 to −200 when discharging and 800 to 1199 when charging on USB.
        assertTrue(String.valueOf(estimate), estimate >= -399 && estimate <= -200);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message).getVisibility());
        receive(new Battery().charging(BatteryManager.BATTERY_PLUGGED_USB));
        estimate = Integer.parseInt(text(R.id.tv_charging_state).replace(" mA", ""));
        assertTrue(String.valueOf(estimate), estimate >= 800 && estimate <= 1199);

        activity.findViewById(R.id.tv_charging_state).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's own close button must dismiss it.
        dialog.findViewById(R.id.dialog_close_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unitTogglesSwitchAndStoreTheUnitForTheNextBroadcast() {
        Battery battery = new Battery();
        battery.temperature = 305;
        activity = TestSupport.startMain(app, battery);
        activity.findViewById(R.id.temp_ll_main_activity).performClick();
        // 305 tenths gives 30 ℃, and 30 × 9/5 + 32 = 86°F. The toggle stores 1 for Fahrenheit.
        assertEquals("86°F", text(R.id.tv_temperature_detaile));
        assertEquals(1, prefs.getInt("temperature_key", 0));
        activity.findViewById(R.id.voltage_ll_main_activity).performClick();
        // Millivolts are shown with one decimal place, and the toggle stores voltage_key 1.
        assertEquals("3850.0 mV", text(R.id.tv_voltage_detaile));
        assertEquals(1, prefs.getInt("voltage_key", 0));

        battery.temperature = 400;
        battery.voltage = 4100;
        receive(battery);
        // The next broadcast uses the stored units: 400 tenths gives 40 ℃, and 40 × 9/5 + 32 =
        // 104°F.
        assertEquals("104°F", text(R.id.tv_temperature_detaile));
        assertEquals("4100.0 mV", text(R.id.tv_voltage_detaile));

        activity.findViewById(R.id.temp_ll_main_activity).performClick();
        activity.findViewById(R.id.voltage_ll_main_activity).performClick();
        assertEquals("40 ℃", text(R.id.tv_temperature_detaile));
        assertEquals("4.1 V", text(R.id.tv_voltage_detaile));
        // Switching back stores 5 for both keys, the same off value used by charging_time_key.
        assertEquals(5, prefs.getInt("temperature_key", 0));
        assertEquals(5, prefs.getInt("voltage_key", 0));
    }

    @Test
    public void chargeTimeDialogShowsTheTimeToFullOnlyWhenTheSettingIsOn() {
        Battery battery = new Battery().level(25).charging(BatteryManager.BATTERY_PLUGGED_AC);
        battery.currentExtra = 500;
        activity = TestSupport.startMain(app, battery);
        // With charging_time_key unset, no dialog is shown at start.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // commit writes synchronously, so the second start reads 0 and shows the dialog.
        prefs.edit().putInt("charging_time_key", 0).commit();
        activity = TestSupport.startMain(app, battery);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1 h 30 min", ((TextView) dialog.findViewById(R.id.tv_dialog)).getText().toString());
        dialog.findViewById(R.id.cross_text_view).performClick();
        assertFalse(dialog.isShowing());
        // The dialog is shown again so its second button can be tested the same way.
        dialog.show();
        dialog.findViewById(R.id.bt_dialog).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rowsAndLinksReReadOpenTheStoreAndTheUsageScreen() {
        new Battery().level(64).send(app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The sent broadcast is not applied at start, so the level is blank until the row is
        // clicked.
        assertEquals("", text(R.id.tv_level_detail));
        activity.findViewById(R.id.chargingcurrentLL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the row re-reads the battery state, so the earlier 64% broadcast now appears.
        assertEquals("64%", text(R.id.tv_level_detail));

        activity.findViewById(R.id.ADD_BTN_LAYOUT).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // This link opens a store listing for another app, not this one.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.documentapp", store.getDataString());

        View usageRow = (View) activity.findViewById(R.id.tv_level).getParent();
        usageRow.performClick();
        // While no activity resolves the usage intent, the click starts nothing. Registering a
        // ResolveInfo for it makes the same click start it, so the row checks resolution before
        // starting.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent usage = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "PowerUsageSummary";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(usage, info);
        usageRow.performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
