package app.battery.info;

import android.content.Context;
import android.content.SharedPreferences;

import x4.b_2;

// Helper class to manage notification preferences
public final class NotificationPrefs {

    public static final class Companion {
        private Companion() {
        }

        /**
         * The argument is ignored; only null is ever passed.
         */
        public Companion(x4.a_2 constructorMarker) {
            this();
        }
    }


    /**
     * All flags live in one private preferences file under this name.
     */
    private static String PREFS_NAME = "Batter Manager";
    private final String lowNotificationKey;
    private final String fullNotificationKey;
    private final String highTempKey;
    private final String fullChargeKey;
    private Context context;
    private SharedPreferences prefs;
    public static final Companion companion= new Companion(null);

    public NotificationPrefs(Context context) {
        this.lowNotificationKey = "LOW NOTIFICATION";
        this.fullNotificationKey = "FULL NOTIFICATION";
        this.highTempKey = "HIGH TEMPERATURE";
        this.fullChargeKey = "FULL NOTIFICATION";
        this.context = context;
        // prefs is null when built with a null context. Every getter and setter passes prefs to
        // b_2.b before using it.
        prefs = (SharedPreferences) (context != null ? context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE) : null);
    }

    public final boolean isLowNotificationEnabled() {
        b_2.b(prefs);
        // Each flag defaults to true when never stored, so notifications stay on until turned off.
        return prefs.getBoolean(lowNotificationKey, true);
    }

    public final boolean isFullNotificationEnabled() {
        b_2.b(prefs);
        return prefs.getBoolean(fullNotificationKey, true);
    }

    public final boolean isHighTempEnabled() {
        b_2.b(prefs);
        return prefs.getBoolean(highTempKey, true);
    }

    public final boolean isFullChargeEnabled() {
        b_2.b(prefs);
        return prefs.getBoolean(fullChargeKey, true);
    }


    public final void setLowNotificationEnabled(Boolean value) {
        b_2.b(prefs);
        SharedPreferences.Editor editor = prefs.edit();
        String str = this.lowNotificationKey;
        b_2.b(value);
        // value is a boxed Boolean, so unboxing it for putBoolean throws NullPointerException on
        // null. apply() updates memory at once and writes to disk in the background, so a getter
        // right after sees the new value.
        editor.putBoolean(str, value).apply();
    }

    public final void setFullNotificationEnabled(Boolean value) {

        b_2.b(prefs);
        SharedPreferences.Editor editor = prefs.edit();
        String str = this.fullNotificationKey;
        b_2.b(value);
        editor.putBoolean(str, value).apply();
    }

    public final void setHighTempEnabled(Boolean value) {

        b_2.b(prefs);
        SharedPreferences.Editor editor = prefs.edit();

        String str = this.highTempKey;
        b_2.b(value);
        editor.putBoolean(str, value).apply();
    }

    public final void setFullChargeEnabled(Boolean value) {

        b_2.b(prefs);
        SharedPreferences.Editor editor = prefs.edit();
        String str = this.fullChargeKey;
        b_2.b(value);
        editor.putBoolean(str, value).apply();
    }

}
