/*
 * Stores four notification on/off switches in one private preferences file. Each switch reads as
 * true until it has been set. Each getter reads its key, and each setter writes its key with
 * apply. All accessors share one SharedPreferences obtained in the constructor. The nested
 * Companion has no members beyond its constructors and exists to back the static companion
 * instance.
 */
package app.battery.info;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

// Helper class to manage notification preferences
public final class NotificationPrefs {

    /**
     * The public constructor takes a marker argument and only delegates to the private one; it is
     * used once, for the static instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }
    }


    /**
     * The file name shared by every instance; any instance built from any context reads the same
     * values.
     */
    private static String PREFS_NAME = "Batter Manager";
    private final String lowNotificationKey;
    private final String fullNotificationKey;
    private final String highTempKey;
    private final String fullChargeKey;
    private Context context;
    private SharedPreferences prefs;
    public static final Companion companion= new Companion(null);

    /**
     * The four key strings are fixed here. prefs is the only state the accessors depend on.
     */
    public NotificationPrefs(Context context) {
        this.lowNotificationKey = "LOW NOTIFICATION";
        this.fullNotificationKey = "FULL NOTIFICATION";
        this.highTempKey = "HIGH TEMPERATURE";
        this.fullChargeKey = "FULL CHARGE";
        this.context = context;
        // prefs is null when built with a null context. Every getter and setter passes prefs to
        // Intrinsics.checkNotNull before using it.
        prefs = context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
    }

    /**
     * Returns true when the key was never written, so a new install reports every switch as
     * enabled. Throws if prefs is null.
     */
    public final boolean isLowNotificationEnabled() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getBoolean(lowNotificationKey, true);
    }

    public final boolean isFullNotificationEnabled() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getBoolean(fullNotificationKey, true);
    }

    public final boolean isHighTempEnabled() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getBoolean(highTempKey, true);
    }

    public final boolean isFullChargeEnabled() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getBoolean(fullChargeKey, true);
    }


    /**
     * Throws on a null prefs or a null value before anything is written. apply updates the
     * in-memory value at once, so a getter called next sees it even before the disk write
     * finishes.
     */
    public final void setLowNotificationEnabled(Boolean value) {
        Intrinsics.checkNotNull(prefs);
        SharedPreferences.Editor editor = prefs.edit();
        String str = this.lowNotificationKey;
        Intrinsics.checkNotNull(value);
        editor.putBoolean(str, value).apply();
    }

    public final void setFullNotificationEnabled(Boolean value) {

        Intrinsics.checkNotNull(prefs);
        SharedPreferences.Editor editor = prefs.edit();
        String str = this.fullNotificationKey;
        Intrinsics.checkNotNull(value);
        editor.putBoolean(str, value).apply();
    }

    public final void setHighTempEnabled(Boolean value) {

        Intrinsics.checkNotNull(prefs);
        SharedPreferences.Editor editor = prefs.edit();

        String str = this.highTempKey;
        Intrinsics.checkNotNull(value);
        editor.putBoolean(str, value).apply();
    }

    public final void setFullChargeEnabled(Boolean value) {

        Intrinsics.checkNotNull(prefs);
        SharedPreferences.Editor editor = prefs.edit();
        String str = this.fullChargeKey;
        Intrinsics.checkNotNull(value);
        editor.putBoolean(str, value).apply();
    }

}
