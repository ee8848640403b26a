/*
 * Builds a battery state from public fields with defaults, which the level, charging and current
 * setters change and chain by returning this. send() then applies the whole state at once. Because
 * the broadcast is sticky, a receiver registered after send() still gets the latest state. This is
 * how tests set the level before a service or activity is created.
 */
package zaka.com.amperemeter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Robolectric has no battery: this sends the sticky battery broadcast that Android would, and sets
 * the current that BatteryManager reports.
 */
public final class Battery {
    public int level = 50;
    /**
     * A scale of 0 is how tests make the battery unreadable, since code that divides by it fails.
     */
    public int scale = 100;
    public int status = BatteryManager.BATTERY_STATUS_DISCHARGING;
    public int plugged = 0;
    public int health = BatteryManager.BATTERY_HEALTH_GOOD;
    public boolean present = true;
    public String technology = "Li-ion";
    public int temperature = 300;
    public int voltage = 3850;
    /** The broadcast's "current_now" extra. */
    public int currentExtra = 0;
    /** What BatteryManager reports as CURRENT_NOW. */
    public long currentNow = 0;

    public Battery level(int level) {
        this.level = level;
        return this;
    }

    /**
     * Sets the status to charging and leaves the level alone; no setter ever sets the status back
     * to discharging.
     */
    public Battery charging(int plugged) {
        this.status = BatteryManager.BATTERY_STATUS_CHARGING;
        this.plugged = plugged;
        return this;
    }

    /**
     * Sets only the BatteryManager property; currentExtra, the broadcast's own current, keeps its
     * value.
     */
    public Battery current(long currentNow) {
        this.currentNow = currentNow;
        return this;
    }

    public Intent send(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Set before the broadcast goes out, so the property already holds the new current
        // whenever the broadcast is handled.
        shadowOf(batteryManager).setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, currentNow);
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_PRESENT, present)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, technology)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
                .putExtra("current_now", currentExtra);
        context.sendStickyBroadcast(intent);
        return intent;
    }
}
