/*
 * Checks ThemeColors against AppTheme: attribute lookups that return a value, fall back, or throw,
 * then compositing and blending of colours.
 */
package theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zaka.com.amperemeter.R;

@RunWith(RobolectricTestRunner.class)
public class ThemeColorsTest {
    /**
     * Wrapping the application in AppTheme makes colorPrimary and colorAccent resolve to the two
     * colours below.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final View view = new View(context);
    private final int primary = Color.parseColor("#1565C0");
    private final int accent = Color.parseColor("#E65100");

    @Test
    public void resolvesThemeAttributesOrFallsBackOrThrows() {
        assertEquals(primary, ThemeColors.getThemeAttrValue(context, R.attr.colorPrimary, 7));
        // For an attribute that gives no value here, the value lookups return the supplied
        // fallback 7.
        assertEquals(7, ThemeColors.getThemeAttrValue(context, R.attr.behavior_peekHeight, 7));
        assertEquals(7, ThemeColors.getViewThemeValue(view, R.attr.behavior_peekHeight, 7));
        assertEquals(primary, ThemeColors.getThemeIdentifier(context, R.attr.colorPrimary, "primary"));
        assertEquals(accent, ThemeColors.getViewThemeColor(view, R.attr.colorAccent));
        // The calls without a fallback throw IllegalArgumentException for that same attribute.
        assertThrows(IllegalArgumentException.class, () -> ThemeColors.getThemeIdentifier(context, R.attr.behavior_peekHeight, "peek"));
        assertThrows(IllegalArgumentException.class, () -> ThemeColors.getViewThemeColor(view, R.attr.behavior_peekHeight));
    }

    @Test
    public void composesAndBlendsWithTheOverlaysScaledAlpha() {
        // Black at alpha 128 over white: 255 × (1 − 128/255) = 127 in each channel.
        assertEquals(Color.rgb(127, 127, 127), ThemeColors.compositeColors(Color.WHITE, Color.argb(128, 0, 0, 0)));
        // The ratio scales the overlay's alpha first: 200 × 0.5 = 100, then 255 × (1 − 100/255) =
        // 155.
        assertEquals(Color.rgb(155, 155, 155), ThemeColors.blendColors(Color.WHITE, Color.argb(200, 0, 0, 0), 0.5f));
        // Ratio 1 gives the second attribute's colour and ratio 0 gives the first's.
        assertEquals(primary, ThemeColors.blendViewColors(view, R.attr.colorAccent, R.attr.colorPrimary, 1f));
        assertEquals(accent, ThemeColors.blendViewColors(view, R.attr.colorAccent, R.attr.colorPrimary, 0f));
    }
}
