/*
 * Fills a Battery from JVM system properties and keeps the default for each one not set. It sends
 * that state before the launcher starts, then steps the ViewPager through every page. For each
 * page it prints the visible text and draws the decor view into a PNG named after the page title.
 * FileOutputStream throws if target/ does not exist.
 */
package zaka.com.amperemeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import me.itangqi.waveloadingview.WaveLoadingView;

/**
 * Starts the app as Android would, on a battery given with -Dbattery.NAME=VALUE (level, scale,
 * status, plugged, health, temperature, voltage, technology, current), prints what both pages show
 * and writes a screenshot of each under target/. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Battery battery = new Battery();
        // Integer.getInteger falls back to the default when a property is missing or not a number,
        // so a mistyped value is silently ignored.
        battery.level = Integer.getInteger("battery.level", battery.level);
        battery.scale = Integer.getInteger("battery.scale", battery.scale);
        battery.status = Integer.getInteger("battery.status", battery.status);
        battery.plugged = Integer.getInteger("battery.plugged", battery.plugged);
        battery.health = Integer.getInteger("battery.health", battery.health);
        battery.temperature = Integer.getInteger("battery.temperature", battery.temperature);
        battery.voltage = Integer.getInteger("battery.voltage", battery.voltage);
        battery.technology = System.getProperty("battery.technology", battery.technology);
        // The property is called current but sets currentNow, the BatteryManager property, not the
        // broadcast's current_now extra.
        battery.currentNow = Long.getLong("battery.current", battery.currentNow);
        // Sent before startLauncher so the sticky broadcast is there when the activity registers
        // for it.
        battery.send(context);

        Activity activity = TestSupport.startLauncher(context);

        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // false switches pages without smooth scrolling, and idle() then runs what the switch
            // queued before the views are read.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            String title = pager.getAdapter().getPageTitle(page).toString();
            System.out.println("== " + title + " ==");
            // Prints from the pager child at the same index as the page.
            print(pager.getChildAt(page));
            View window = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-" + title + ".png")) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, together with everything
     * under it. A WaveLoadingView prints its centre and bottom titles and is not descended into. A
     * TextView prints its text if that text is not empty. Only other ViewGroups are descended
     * into.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WaveLoadingView) {
            WaveLoadingView wave = (WaveLoadingView) view;
            System.out.println(wave.getCenterTitle() + " " + wave.getBottomTitle());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
