/*
 * Static helpers that resolve theme attributes through MaterialAttributes and mix colours with
 * ColorUtils. blendViewColors resolves two theme colours from a view and passes them to
 * blendColors, which scales the overlay's alpha and then composites.
 */
package theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;
import androidx.core.graphics.ColorUtils;

public class ThemeColors {

    /**
     * Returns the resolved attribute's raw data, or the fallback argument unchanged when the
     * attribute does not resolve.
     */
    public static int getThemeAttrValue(Context context, int attrResId, int fallbackResId) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attrResId);
        if (typedValue != null) {
            return typedValue.data;
        }
        return fallbackResId;
    }

    public static int getThemeIdentifier(Context context, int attrResId, String resourceType) {
        return MaterialAttributes.resolveOrThrow(context, attrResId, resourceType);
    }

    public static int getViewThemeColor(View view, int attrResId) {
        return MaterialAttributes.resolveOrThrow(view, attrResId);
    }

    public static int getViewThemeValue(View view, int attrResId, int fallbackResId) {
        return getThemeAttrValue(view.getContext(), attrResId, fallbackResId);
    }

    /**
     * The arguments are swapped so the overlay is drawn over the base.
     */
    public static int compositeColors(int baseColor, int overlayColor) {
        return ColorUtils.compositeColors(overlayColor, baseColor);
    }

    /**
     * amount scales the overlay's alpha. For example, alpha 255 with amount 0.4 gives round(102.0)
     * = 102 before compositing.
     */
    public static int blendColors(int baseColor, int overlayColor, float amount) {
        return compositeColors(baseColor, ColorUtils.setAlphaComponent(overlayColor, Math.round((Color.alpha(overlayColor) * amount))));
    }

    public static int blendViewColors(View view, int baseAttrResId, int overlayAttrResId, float amount) {
        return blendColors(getViewThemeColor(view, baseAttrResId), getViewThemeColor(view, overlayAttrResId), amount);
    }
}
