/*
 * Tests three screens reached from menus. The setting screen's charging time box stores 0 when
 * checked and 5 when unchecked, a new instance restores the box from that value, and the screen
 * also opens notification settings. The welcome screen's button opens alert settings and finishes
 * itself only when launched with the setting extra. The about screen shows the app name and
 * version.
 */
package torladex.Ampere.meter.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zaka.com.amperemeter.R;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @Test
    public void settingStoresTheChargingTimeChoiceAndOpensNotificationSettings() {
        // Reads use -1 as the default so an unwritten key can never pass for 0 or 5.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
        setting screen = Robolectric.buildActivity(setting.class).setup().get();
        CheckBox box = screen.findViewById(R.id.charging_time_check);
        // Nothing is stored yet, so the box starts unchecked.
        assertFalse(box.isChecked());
        box.performClick();
        // A checked box stores 0; a second screen built right after must read that back and show
        // the box checked.
        assertEquals(0, prefs.getInt("charging_time_key", -1));
        assertTrue(Robolectric.buildActivity(setting.class).setup().get().<CheckBox>findViewById(R.id.charging_time_check).isChecked());
        box.performClick();
        // Unchecking the first screen's box stores 5.
        assertEquals(5, prefs.getInt("charging_time_key", -1));

        screen.findViewById(R.id.notification_setting).performClick();
        assertEquals(NotificationSettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomeOpensAlertSettingsAndClosesWhenOpenedFromTheMorePage() {
        WelcomeActivity plain = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        plain.findViewById(R.id.open_alert_settings).performClick();
        assertEquals(AlertSettings.class.getName(), shadowOf(plain).getNextStartedActivity().getComponent().getClassName());
        assertFalse(plain.isFinishing());

        // A true setting extra marks a launch from the More page; only then does the welcome
        // screen finish after opening alert settings.
        Intent fromMore = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("setting", true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, fromMore).setup().get();
        welcome.findViewById(R.id.open_alert_settings).performClick();
        assertEquals(AlertSettings.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        ViewGroup content = about.findViewById(android.R.id.content);
        // The title is the first child of the content view, with the version joined to the app
        // name.
        assertEquals("Ampere Meter 1.0", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
