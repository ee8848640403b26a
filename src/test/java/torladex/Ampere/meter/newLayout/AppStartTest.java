/*
 * Starts the app the way the launcher would, after sending a 63% battery state, and checks that
 * the info and more tabs appear in that order and that the level shows as 63% in both the detail
 * text and the wave view's centre title.
 */
package torladex.Ampere.meter.newLayout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.itangqi.waveloadingview.WaveLoadingView;
import zaka.com.amperemeter.Battery;
import zaka.com.amperemeter.R;
import zaka.com.amperemeter.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromItsLauncherAndShowsBothPagesWithTheBatteryLevel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The level is sent before start so both views render it; 63 becomes the text 63% in each.
        new Battery().level(63).send(context);
        Activity activity = TestSupport.startLauncher(context);

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The first tab is info and the second is more, read from the app's own strings.
        assertEquals(context.getString(R.string.info), tabs.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.more), tabs.getTabAt(1).getText().toString());
        assertEquals("63%", ((TextView) activity.findViewById(R.id.tv_level_detail)).getText().toString());
        assertEquals("63%", ((WaveLoadingView) activity.findViewById(R.id.waveLoadingViewRAM)).getCenterTitle());
    }
}
