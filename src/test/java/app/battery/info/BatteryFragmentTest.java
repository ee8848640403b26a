/*
 * Robolectric tests for the main screen's pager and its second page: the wave that follows battery
 * broadcasts, the receiver being dropped when the page's view goes, the page's buttons, and the
 * two-page adapter. Each test starts MainActivity through TestSupport.startMain with a Battery
 * value. Later broadcasts are sent with Battery.send and delivered by idling the main looper.
 */
package app.battery.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.itangqi.waveloadingview.WaveLoadingView;
import torladex.Ampere.meter.Activity.WelcomeActivity;
import torladex.Ampere.meter.Activity.setting;
import torladex.Ampere.meter.newLayout.MainActivity;
import zaka.com.amperemeter.Battery;
import zaka.com.amperemeter.R;
import zaka.com.amperemeter.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BatteryFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void waveShowsTheLevelChargingTitleAndBandColour() {
        // AC charging at 42% is expected to give the orange band, the "Charging" bottom title and
        // the plain level as the centre title.
        MainActivity activity = TestSupport.startMain(app, new Battery().level(42).charging(BatteryManager.BATTERY_PLUGGED_AC));
        WaveLoadingView wave = activity.findViewById(R.id.waveLoadingViewRAM);
        assertEquals(42, wave.getProgressValue());
        assertEquals("42%", wave.getCenterTitle());
        assertEquals("Charging", wave.getBottomTitle());
        assertEquals(Color.parseColor("#e65100"), wave.getWaveColor());
        // The ad template is expected to end hidden on this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.my_template).getVisibility());

        // The rows fix the bands: 20% is red whether charging or not, 50% is orange, and 80% and
        // 100% are green. Charging does not change the colour.
        int[] levels = {20, 80, 100, 20, 50, 80};
        boolean[] charging = {true, true, true, false, false, false};
        String[] colours = {"#f44336", "#21aa19", "#21aa19", "#f44336", "#e65100", "#21aa19"};
        for (int i = 0; i < levels.length; i++) {
            Battery battery = new Battery().level(levels[i]);
            if (charging[i]) {
                battery.charging(BatteryManager.BATTERY_PLUGGED_USB);
            }
            battery.send(app);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(levels[i] + "%", wave.getCenterTitle());
            // The bottom title reads "Charging" only while plugged in below 100%, so the row at
            // 100% and USB expects an empty title.
            assertEquals(charging[i] && levels[i] < 100 ? "Charging" : "", wave.getBottomTitle());
            // The colour string is the assertion message, so a failure names its row.
            assertEquals(colours[i], Color.parseColor(colours[i]), wave.getWaveColor());
        }
    }

    @Test
    public void stopsListeningOnceItsViewIsDestroyed() {
        MainActivity activity = TestSupport.startMain(app, new Battery());
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Takes the manager's second fragment as the page under test, which relies on the pager
        // adding its pages in order.
        BatteryFragment page = (BatteryFragment) fragments.getFragments().get(1);
        // commitNow detaches at once, so the page's view is gone before the receiver check.
        // batteryReceiver must stay visible to this package for the check.
        fragments.beginTransaction().detach(page).commitNow();
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).contains(page.batteryReceiver));
    }

    @Test
    public void buttonsOpenUsageSettingsStoreAndAlerts() {
        MainActivity activity = TestSupport.startMain(app, new Battery());
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        activity.findViewById(R.id.batteryButton).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
        // With activity checking on, Robolectric starts only intents that resolve. The
        // usage-summary intent does not, so the second click must start nothing and must not
        // throw.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.batteryButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Turns the checking back off so the following clicks record their intents as before.
        shadowOf(app).checkActivities(false);

        activity.findViewById(R.id.setting).performClick();
        assertEquals(setting.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rateUsBtn).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=zaka.com.amperemeter",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.alertBtn).performClick();
        Intent alert = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), alert.getComponent().getClassName());
        // The "setting" extra makes WelcomeActivity close behind AlertSettings.
        assertTrue(alert.getBooleanExtra("setting", false));
    }

    @Test
    public void pagerHoldsTheInfoAndMorePages() {
        MainActivity activity = TestSupport.startMain(app, new Battery());
        MainPagerAdapter adapter = (MainPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals(app.getString(R.string.info), adapter.getPageTitle(0));
        assertEquals(app.getString(R.string.more), adapter.getPageTitle(1));
        // Positions past the count are still answered: a blank title and a null fragment.
        assertEquals(" ", adapter.getPageTitle(2));
        assertTrue(adapter.getItem(0) instanceof BatteryInfoFragment);
        assertTrue(adapter.getItem(1) instanceof BatteryFragment);
        assertNull(adapter.getItem(2));
    }
}
