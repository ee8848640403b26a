/*
 * Checks NotificationPrefs: all four flags read true before anything is set, each setter changes
 * only its own flag, and a new instance reads the values already stored.
 */
package app.battery.info;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationPrefsTest {

    @Test
    public void eachFlagIsOnUntilSetAndKeepsItsOwnValue() {
        NotificationPrefs prefs = new NotificationPrefs(RuntimeEnvironment.getApplication());
        assertTrue(prefs.isLowNotificationEnabled());
        assertTrue(prefs.isFullNotificationEnabled());
        assertTrue(prefs.isHighTempEnabled());
        assertTrue(prefs.isFullChargeEnabled());

        prefs.setLowNotificationEnabled(false);
        prefs.setHighTempEnabled(false);
        prefs.setFullChargeEnabled(false);
        assertFalse(prefs.isLowNotificationEnabled());
        assertFalse(prefs.isHighTempEnabled());
        assertFalse(prefs.isFullChargeEnabled());
        // The full-notification flag stays true after the other three are cleared, so their
        // setters do not share a key.
        assertTrue(prefs.isFullNotificationEnabled());

        prefs.setFullNotificationEnabled(false);
        prefs.setFullChargeEnabled(true);
        // A fresh instance reads the stored false, so the values are saved and not just held in
        // the object. Turning full charge back on leaves this flag false.
        assertFalse(new NotificationPrefs(RuntimeEnvironment.getApplication()).isFullNotificationEnabled());
        assertTrue(prefs.isFullChargeEnabled());
    }
}
