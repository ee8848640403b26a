/*
 * Robolectric tests cover the main screen's menus and dialogs. They check the five notification
 * channels created at start, the toolbar and drawer items that open screens, links and a share
 * chooser, and the remove-ads flow, which stays unpaid until a purchase is recorded and then
 * stores ad_value 10 and changes the pro items. They also check the exit dialog shown on back. The
 * recorded purchases live outside the activity, so they are reset after every test.
 */
package torladex.Ampere.meter.newLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.StoreStandIn;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import torladex.Ampere.meter.Activity.AboutUsActivity;
import torladex.Ampere.meter.Activity.AlertSettings;
import torladex.Ampere.meter.Activity.setting;
import zaka.com.amperemeter.Battery;
import zaka.com.amperemeter.R;
import zaka.com.amperemeter.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The store page that both rate and share point at.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=zaka.com.amperemeter";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetStore() {
        // Purchases recorded in one test would otherwise still count in the next.
        StoreStandIn.reset();
    }

    private MainActivity start() {
        // Each start uses a fresh default battery state.
        return TestSupport.startMain(app, new Battery());
    }

    /**
     * Screens started by class carry a component; link opens have none, so their action and data
     * are joined with one space, giving the VIEW action, a space, then the page address.
     */
    private static String target(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void createsItsFiveNotificationChannels() {
        // Each row holds a channel id, its expected name and its description.
        start();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        String[][] channels = {
                {"egg_notification_channel_id", "Low battery", "Alerts when the battery is low"},
                {"full_notification_channel_id", "Full battery", "Alerts when the battery is full"},
                {"high_temp_notification_channel_id", "High temperature", "Alerts when the battery is too hot"},
                {"charging_behaviour_notification_channel_id", "Charging", "Notifications while charging"},
                {"not_charging_behaviour_notification_channel_id", "Not charging", "Notifications while not charging"}};
        for (String[] expected : channels) {
            NotificationChannel channel = manager.getNotificationChannel(expected[0]);
            assertEquals(expected[1], channel.getName().toString());
            assertEquals(expected[2], channel.getDescription());
        }
    }

    @Test
    public void toolbarMenuOpensItsScreensAndLinks() {
        MainActivity activity = start();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolBar)).getMenu();
        // Before any purchase the toolbar's remove-ads item is hidden.
        assertFalse(menu.findItem(R.id.action_pro_ico).isVisible());
        shadowOf(activity).clickMenuItem(R.id.about_us);
        assertEquals(AboutUsActivity.class.getName(), target(activity));
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        assertEquals(setting.class.getName(), target(activity));
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals(Intent.ACTION_VIEW + " " + STORE, target(activity));
        shadowOf(activity).clickMenuItem(R.id.PrivacyPolicy);
        assertEquals(Intent.ACTION_VIEW + " https://privacy-policy.example/policy", target(activity));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps a send intent in a chooser, and the inner intent's text is the store page.
        assertEquals(STORE, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertFalse(menu.findItem(R.id.action_pro_ico).isVisible());
        int[] items = {R.id.about_us, R.id.action_alert_setting, R.id.action_setting, R.id.action_rate};
        String[] targets = {AboutUsActivity.class.getName(), AlertSettings.class.getName(), setting.class.getName(),
                Intent.ACTION_VIEW + " " + STORE};
        for (int i = 0; i < items.length; i++) {
            // The drawer is opened without animation on each round, so every item is tried from an
            // open drawer.
            drawer.openDrawer(GravityCompat.START, false);
            menu.performIdentifierAction(items[i], 0);
            // A second of looper time lets the drawer's closing slide run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            drawer.computeScroll(); // as the next frame's draw would, which ends the closing slide
            // Idling once more runs what was posted after the drawer closed, before the start
            // request is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertEquals(targets[i], target(activity));
        }
        // Share and remove-ads are kept out of the loop: share starts a chooser, and remove-ads
        // shows a dialog that the negative button dismisses.
        menu.performIdentifierAction(R.id.action_share, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        menu.performIdentifierAction(R.id.action_pro_ico, 0);
        AlertDialog pro = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(pro.isShowing());
        pro.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pro.isShowing());
    }

    /**
     * Taps the toolbar's remove-ads item, confirms, then idles so the purchase check's callbacks
     * run before assertions.
     */
    private void answerYesToRemoveAds(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_pro_ico);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removeAdsStaysUnpaidUntilAPurchaseIsRecorded() {
        MainActivity activity = start();
        answerYesToRemoveAds(activity);
        // Without a purchase the toast shows 1 and ad_value reads 5, the default passed to getInt.
        assertEquals("1", ShadowToast.getTextOfLatestToast());
        assertEquals(5, app.getSharedPreferences("your_prefs", Context.MODE_PRIVATE).getInt("ad_value", 5));

        // Once a purchase of that product is recorded, the same flow shows 0 and stores ad_value
        // 10.
        StoreStandIn.recordPurchase("com.ampere.ad");
        answerYesToRemoveAds(activity);
        assertEquals("0", ShadowToast.getTextOfLatestToast());
        assertEquals(10, app.getSharedPreferences("your_prefs", Context.MODE_PRIVATE).getInt("ad_value", 5));

        // A new main screen reads the stored value: ads are off, and the drawer item is shown but
        // disabled as Ads removed, while the toolbar item is disabled but keeps an icon.
        MainActivity next = start();
        assertFalse(ReflectionHelpers.<Boolean>getField(next, "adsEnabled"));
        MenuItem drawerPro = ((NavigationView) next.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.action_pro_ico);
        assertTrue(drawerPro.isVisible());
        assertFalse(drawerPro.isEnabled());
        assertEquals("Ads removed", drawerPro.getTitle().toString());
        MenuItem toolbarPro = ((Toolbar) next.findViewById(R.id.toolBar)).getMenu().findItem(R.id.action_pro_ico);
        assertFalse(toolbarPro.isEnabled());
        assertTrue(toolbarPro.getIcon() != null);
    }

    private static long nativeAdRequests() {
        // Counts untagged native ad failure messages; the test treats each as one native ad load
        // attempt.
        return ShadowLog.getLogs().stream().filter(log -> log.tag == null && log.msg.equals("Native Ad Failed To Load")).count();
    }

    @Test
    public void backShowsTheExitDialogAndNoClosesIt() {
        MainActivity activity = start();
        // One load happens at start; closing the exit dialog with No triggers a second, and the
        // activity keeps running.
        assertEquals(1, nativeAdRequests());
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit", ((TextView) dialog.findViewById(R.id.id_exit_title)).getText().toString());
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(R.id.id_exit_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.my_template).getVisibility());
        dialog.findViewById(R.id.id_exit_neg_btm).performClick();
        assertEquals(2, nativeAdRequests());
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
