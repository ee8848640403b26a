/*
 * Hosts the app's main screen. On create it records a resume flag in shared preferences, registers
 * five notification channels, decides from a stored value whether ads are shown, and wires up the
 * toolbar, navigation drawer and a tab layout bound to a view pager. When ads are on, a native ad
 * loads in the background and is kept in a field, so the exit dialog raised by the back button can
 * display it. Drawer and options-menu entries open other screens, share or rate links, or a dialog
 * that starts the ad-removal purchase through PurchaseHelper, which is initialized in onCreate,
 * given activity results and released in onDestroy.
 */
package torladex.Ampere.meter.newLayout

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout

import torladex.Ampere.meter.Activity.AboutUsActivity
import torladex.Ampere.meter.Activity.AlertSettings
import torladex.Ampere.meter.Activity.TemplateView
import torladex.Ampere.meter.Activity.setting

import java.util.HashMap

import kotlin.system.exitProcess

import helpers.NativeTemplateStyle
import helpers.PurchaseHelper

import app.battery.info.MainPagerAdapter

import billing.PurchasesListener

import zaka.com.amperemeter.R

/**
 * Single activity holding shared state: the ads flag, the most recently loaded native ad and the
 * purchase helper. The ad loader, the exit dialog and both menus all read these.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Passed to launchPurchaseFlow, which dereferences it with !! and so needs it assigned before
     * that call.
     */
    private var billingClient: BillingClient? = null
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * Read from the "ad_value" preference, which defaults to 5. Only the value 10 turns ads off;
     * see the check in onCreate.
     */
    private var adValue = 0
    private var logTag: String? = null
    /**
     * Set only by handleNativeAdLoaded. It stays null until the first load succeeds, and the exit
     * dialog shows its ad view only when this is non-null.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Derived once in onCreate. It decides whether ads load, whether the ad-removal item is hidden
     * or disabled in both menus, and whether declining exit reloads an ad.
     */
    private var adsEnabled = false
    private var navigationView: NavigationView? = null
    private var drawerLayout: DrawerLayout? = null
    private var toolbar: Toolbar? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var fragmentManager: FragmentManager? = null
    private var pagerAdapter: MainPagerAdapter? = null
    /**
     * Built at field-initialization time with the activity as its context, before onCreate runs.
     * Its initialize call must come later, in onCreate.
     */
    private var purchaseHelper: PurchaseHelper = PurchaseHelper(this)
    /**
     * Keyed by product id. launchPurchaseFlow reads the "com.ampere.ad" entry from it.
     */
    private val skuDetailsMap: MutableMap<String, SkuDetails> = HashMap<String,SkuDetails>()


    /**
     * Registers five channels: egg, full battery, high temperature, charging and not charging.
     * Each channel's id and name come from string resources, so the ids used when posting
     * notifications must match those resources. Recreating an existing channel keeps the settings
     * the user has changed.
     */
    private fun createNotificationChannels() {
        val eggChannelId: String = getString(R.string.egg_notification_channel_id)
        val eggChannelName: String = getString(R.string.egg_notification_channel_name)
        createEggChannel(eggChannelId, eggChannelName)
        val fullbatteryChannelId: String = getString(R.string.full_notification_channel_id)
        val fullbatteryChannelName: String = getString(R.string.full_notification_channel_name)
        createFullBatteryChannel(fullbatteryChannelId, fullbatteryChannelName)
        val highTempChannelId: String = getString(R.string.high_temp_notification_channel_id)
        val highTempChannelName: String = getString(R.string.high_temp_notification_channel_name)
        createHighTempChannel(highTempChannelId, highTempChannelName)
        val ChargingChannelId: String =
            getString(R.string.charging_behaviour_notification_channel_id)
        val ChargingChannelName: String = getString(R.string.charging_behaviour_notification)
        createChargingBehaviourChannel(ChargingChannelId, ChargingChannelName)
        val notChargingChannelId: String =
            getString(R.string.not_charging_behaviour_notification_channel_id)
        val notChargingChannelName: String =
            getString(R.string.not_charging_behaviour_notification)
        createNotChargingBehaviourChannel(notChargingChannelId, notChargingChannelName)
    }

    /**
     * Every channel helper does nothing below API 26, because NotificationChannel only exists from
     * Android O. This one and the full-battery channel hide the launcher badge; the other three
     * show it.
     */
    private fun createEggChannel(channelId: String, channelName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            channel.setShowBadge(false)
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            channel.description = getString(R.string.notification_channel_description)
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
    }

    private fun createChargingBehaviourChannel(channelId: String, channelName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            channel.setShowBadge(true)
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            channel.description = getString(R.string.charging_behaviour_channel_description)
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
    }

    private fun createHighTempChannel(channelId: String, channelName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            channel.setShowBadge(true)
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            channel.description = getString(R.string.hightempnotification_channel_description)
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
    }

    private fun createNotChargingBehaviourChannel(channelId: String, channelName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            channel.setShowBadge(true)
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            channel.description = getString(R.string.not_charging_behaviour_channel_description)
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * Same setup as the other channels: high importance, red light and vibration, with the badge
     * off.
     */
    private fun createFullBatteryChannel(channelId: String, channelName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            channel.setShowBadge(false)
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            channel.description = getString(R.string.fullbatterynotification_channel_description)
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
    }


    /**
     * Requests one native ad for the ad unit id stored in resources. The result arrives
     * asynchronously. Success goes to handleNativeAdLoaded. Failure is only logged, which leaves
     * nativeAd as it was.
     */
    private fun loadNativeAd() {
        val builder = AdLoader.Builder(
            this,
            getString(R.string.admobe_native_back)
        )
        // The lambda receives the activity explicitly, because the handler lives in the companion
        // object and has no instance of its own.
        builder.forNativeAd { ad ->
            handleNativeAdLoaded(this@MainActivity, ad)
        }
        val adLoader = builder.withAdListener(
            object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(
                        logTag,
                        "Native Ad Failed To Load"
                    )
                }
            }
        ).withNativeAdOptions(
            NativeAdOptions.Builder().build()
        ).build()
        // the loader is started with the request
        adLoader.loadAd(AdRequest.Builder().build())
    }


    /*Launching purchase flow for the given sku*/

    private fun launchPurchaseFlow() {
        // Does nothing while the map is empty. If the map has entries but lacks "com.ampere.ad",
        // the !! on the looked-up value throws NullPointerException.
        if (skuDetailsMap.size > 0) {
            val skuDetails = skuDetailsMap["com.ampere.ad"]
            val billingParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!).build()
            billingClient!!.launchBillingFlow(this, billingParams)
        }
    }

    /**
     * Gives the purchase helper the result first, so it can react to its own request codes before
     * the superclass processes the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        purchaseHelper.handleActivityResult(requestCode,resultCode,data)
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Replaces the default back behaviour with a confirmation dialog. Back never closes the screen
     * directly: only the dialog's positive button leaves the app.
     */
    override fun onBackPressed() {
        var buttonpos: Button
        var buttonneg: Button
        var title: TextView
        var discription: TextView
        val builder: AlertDialog.Builder =
            AlertDialog.Builder((this@MainActivity))
        val view: View = layoutInflater.inflate(R.layout.exit_layout, null)
        buttonpos = view.findViewById<Button>(R.id.id_exit_pos_btm)
        buttonneg = view.findViewById<Button>(R.id.id_exit_neg_btm)
        title = view.findViewById<TextView>(R.id.id_exit_title)
        discription = view.findViewById<TextView>(R.id.id_exit_message)
        val nativeAdView: TemplateView = view.findViewById(R.id.my_template)
        // The ad template starts hidden and becomes visible only when an ad has been loaded. The
        // dialog therefore shows no empty ad frame when loading failed or ads are off.
        nativeAdView.visibility = View.GONE
        if (nativeAd != null) {
            val styles: NativeTemplateStyle =
                NativeTemplateStyle.Builder()
                    .build()
            nativeAdView.setStyles(styles)
            nativeAdView.visibility = View.VISIBLE
            nativeAdView.setNativeAd(nativeAd)
        }
        title.text = "Exit"
        discription.text = "Do you want to exit?"
        builder.setView(view)
        val alertDialog: AlertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
        // Confirming sends the user to the home screen, resets "resume_check" to 0 and ends the
        // process.
        buttonpos.setOnClickListener { v: View? ->
            val homeIntent = Intent(Intent.ACTION_MAIN)
            homeIntent.addCategory(Intent.CATEGORY_HOME)
            homeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(homeIntent)
            editor = preferences!!.edit()
            editor!!.putInt("resume_check", 0)
            // commit writes synchronously, while apply writes in the background. The value must be
            // on disk before exitProcess kills the process on the next lines.
            editor!!.commit()
            finish()
            exitProcess(0)
        }
        // Declining destroys the ad just shown and, when ads are on, requests a fresh one for the
        // next exit dialog. The new ad replaces the field once handleNativeAdLoaded runs.
        buttonneg.setOnClickListener { v: View? ->
            if (nativeAd != null) {
                nativeAd!!.destroy()
            }
            if (adsEnabled) {
                loadNativeAd()
            }
            alertDialog.cancel()
        }
    }
    /**
     * Order matters here. Preferences are read before adsEnabled is computed, and adsEnabled is
     * set before the ad load and the drawer item are configured. The toolbar must exist before the
     * drawer toggle is built around it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        preferences = getSharedPreferences("your_prefs", MODE_PRIVATE)
        editor = preferences!!.edit()
        // Marks the activity as started. The exit button in onBackPressed resets this to 0.
        editor!!.putInt("resume_check", 1)
        editor!!.apply()
        adValue = preferences!!.getInt("ad_value", 5)
        createNotificationChannels()
        // Example: with no stored value, adValue is 5, so ads are enabled and an ad loads. With 10
        // stored, ads are off and the ad-removal item is shown disabled.
        adsEnabled = adValue != 10
        if (adsEnabled) {
            loadNativeAd()
        }
            // The purchase listener only reports the billing response code in a toast and the log.
            val listener = PurchasesListener { billingResult: BillingResult, list: MutableList<Purchase>? ->
                Toast.makeText(applicationContext,"",Toast.LENGTH_SHORT).show()
                Log.d("fullbatteryMMMAAAvbn",""+billingResult.getResponseCode())
                Toast.makeText(applicationContext,""+billingResult.getResponseCode(),Toast.LENGTH_SHORT).show()
            }
            /*Initialize a Billing Client*/
            BillingClient.newBuilder(this).setListener(listener).enablePendingPurchases().build()
            /*Initializing In App Purchase helper */
            purchaseHelper.initialize()
            toolbar = findViewById(R.id.toolBar)
            // setSupportActionBar throws when the theme already supplies an action bar, and the !!
            // throws when there is no action bar. Either failure is printed and setup continues.
            try {
                setSupportActionBar(toolbar)
                val actionBar: ActionBar? = supportActionBar
                actionBar!!.setDisplayShowTitleEnabled(false)
            } catch (ex: RuntimeException) {
                ex.printStackTrace()
            }
            navigationView = findViewById(R.id.navigation_view)
            val menu: Menu = navigationView!!.getMenu()
            val stickyItem = menu.findItem(R.id.action_pro_ico)
            // While ads are on, the drawer's ad-removal entry is hidden. Once ads are off, it
            // stays visible but disabled, retitled and given the blocked icon.
            if (adsEnabled) {
                stickyItem.setVisible(false)
            } else {
                stickyItem.setEnabled(false)
                stickyItem.setTitle("Ads removed")
                stickyItem.setIcon(R.drawable.action_pro_block)
            }
            // The drawer selection handler flips the tapped item's checked state, closes the
            // drawer, then dispatches on the item id. Returning true marks the selection as
            // handled.
            navigationView!!.setNavigationItemSelectedListener { item -> // close drawer when item is tapped
                if (item.isChecked) {
                    item.isChecked = false
                } else {
                    item.isChecked = true
                }
                // drawerLayout is assigned further down in onCreate. That works because this
                // lambda only runs on a later tap, after onCreate has finished.
                drawerLayout!!.closeDrawers()
                when (item.itemId) {
                    R.id.about_us -> {
                        val i = Intent(this@MainActivity, AboutUsActivity::class.java)
                        startActivity(i)
                    }
                    R.id.action_alert_setting -> {
                        val intent = Intent(this@MainActivity, AlertSettings::class.java)
                        startActivity(intent)
                        overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out)
                    }
                    R.id.action_pro_ico -> {
                        val builder: AlertDialog.Builder =
                            AlertDialog.Builder(
                                this@MainActivity
                            )
                        builder.setTitle("Amprer Meter")
                        builder.setMessage("Would you like to disable ads?")
                        val alertDialog: AlertDialog = builder.create()
                        builder.setPositiveButton(
                            "yes"
                        ) { dialog, which ->
                            Toast.makeText(
                                this@MainActivity,
                                "You clicked yes button",
                                Toast.LENGTH_LONG
                            ).show()
                            // Starts the purchase through the helper and also tries the billing
                            // flow directly. launchPurchaseFlow does nothing while skuDetailsMap
                            // is empty.
                            purchaseHelper.startPurchase()
                            launchPurchaseFlow()
                        }
                        builder.setNegativeButton("No") { dialog, which -> alertDialog.cancel() }
                        builder.show()
                    }
                    R.id.action_rate -> {
                        val uri = Uri.parse("https://play.google.com/store/apps/details?id=zaka.com.amperemeter")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                    R.id.action_setting -> {
                        val intent2 = Intent(this@MainActivity, setting::class.java)
                        startActivity(intent2)
                        overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out)
                    }
                    R.id.action_share -> {
                        val i = Intent(Intent.ACTION_SEND)
                        i.setType("text/plain")
                        i.putExtra(Intent.EXTRA_SUBJECT, "Ampere meter")
                        i.putExtra(
                            Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=zaka.com.amperemeter"
                        )
                        // createChooser shows a picker of the apps that accept plain text. If the
                        // system finds no activity, the error is caught and shown as a toast
                        // rather than crashing the screen.
                        try {
                            startActivity(Intent.createChooser(i, "Share"))
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(
                                applicationContext,
                                "There are no email clients installed.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
                true
            }
            // Looked up after the item listener is registered. Taps can only arrive once onCreate
            // returns, so the listener never sees this field unset.
            drawerLayout = findViewById(R.id.drawer)
            // ActionBarDrawerToggle ties together the proper interactions
            // between the sliding drawer and the action bar app icon
            val mDrawerToggle: ActionBarDrawerToggle = object : ActionBarDrawerToggle(
                this,  /* host Activity */
                drawerLayout,  /* DrawerLayout object */
                toolbar,  /* nav drawer icon to replace 'Up' caret */
                R.string.app_name,  /* "open drawer" description */
                R.string.app_name /* "close drawer" description */
            ) {

                override fun onDrawerOpened(drawerView: View) {
                    super.onDrawerOpened(drawerView)

                }

                override fun onDrawerClosed(drawerView: View) {
                    super.onDrawerClosed(drawerView)

                }
            }
            drawerLayout!!.addDrawerListener(mDrawerToggle)
            // Adding the toggle as a listener lets it animate the toolbar icon as the drawer
            // moves. syncState makes the icon match the drawer's current open or closed state.
            mDrawerToggle.syncState()
            // Locks the screen to portrait for the activity's lifetime.
            this@MainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            tabLayout = findViewById(R.id.tabLayout)
            viewPager = findViewById(R.id.viewPager)

            fragmentManager = supportFragmentManager
            pagerAdapter = MainPagerAdapter(fragmentManager!!, getApplicationContext())
            // The adapter builds the pages from the fragment manager. setupWithViewPager creates
            // one tab per page, and the extra page listener keeps the tab indicator following
            // swipes.
            viewPager!!.setAdapter(pagerAdapter)
            tabLayout!!.setupWithViewPager(viewPager)
            viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu, menu)
        return true
    }

    /**
     * Releases the purchase helper, pairing with initialize in onCreate.
     */
    override fun onDestroy() {
        Toast.makeText(application, "destroy", Toast.LENGTH_SHORT).show()
        purchaseHelper.release()
        finish()
        super.onDestroy()
    }


    /**
     * Handles toolbar menu items. Most branches return true to mark the item as consumed; other
     * ids fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.getItemId()
        when (id) {
            R.id.about_us -> {
                val i = Intent(this@MainActivity, AboutUsActivity::class.java)
                startActivity(i)
                return true
            }
            // Same ad-removal dialog as in the drawer. Unlike the drawer entry, its positive
            // button calls only the helper's startPurchase.
            R.id.action_pro_ico -> {
                val adbuild: AlertDialog.Builder =
                    AlertDialog.Builder((this@MainActivity))
                adbuild.setTitle("Amprer Meter")
                adbuild.setMessage("Would you like to disable ads?")
                val alertDialog: AlertDialog = adbuild.create()
                adbuild.setPositiveButton(
                    "yes"
                ) { dialog, which ->
                    Toast.makeText(
                        (this@MainActivity),
                        "You clicked yes button",
                        Toast.LENGTH_LONG
                    ).show()
                    purchaseHelper.startPurchase()
                }
                adbuild.setNegativeButton(
                    "No"
                ) { dialog, which -> alertDialog.cancel() }
                adbuild.show()
                return true
            }
            R.id.PrivacyPolicy -> {
                val intent_ppolicy = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://privacy-policy.example/policy")
                )
                startActivity(intent_ppolicy)
            }
            R.id.action_setting -> {
                val intent = Intent(this@MainActivity, setting::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out)
                return true
            }
            R.id.action_share -> {
                val i = Intent(Intent.ACTION_SEND)
                i.type = "text/plain"
                i.putExtra(Intent.EXTRA_SUBJECT, "Ampere meter")
                i.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=zaka.com.amperemeter"
                )
                try {
                    startActivity(Intent.createChooser(i, "Share"))
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "There are no email clients installed.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return true
            }
            R.id.action_rate -> {
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=zaka.com.amperemeter")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs each time the options menu is about to show, so the ad-removal item always reflects the
     * current adsEnabled value. With ads off, the item stays visible but disabled with the blocked
     * icon.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (adsEnabled) {
            val stickyItem: MenuItem = menu.findItem(R.id.action_pro_ico)
            stickyItem.setVisible(false)
        } else {
            val stickyItem: MenuItem = menu.findItem(R.id.action_pro_ico)
            stickyItem.setEnabled(false)
            stickyItem.setIcon(R.drawable.action_pro_block)
        }
        return true
    }

    /**
     * Takes a View parameter, which is the signature a layout onClick attribute requires.
     * resolveActivity returns null when no app handles the power-usage screen. In that case
     * nothing starts, which avoids ActivityNotFoundException.
     */
    fun openBatteryDetail(view: View) {
        val intent = Intent(Intent.ACTION_POWER_USAGE_SUMMARY)
        if (packageManager.resolveActivity(intent, 0) != null) {
            startActivity(intent)
        }
    }

    companion object {
        /**
         * Runs when an ad arrives, possibly after the activity has gone. A destroyed activity gets
         * the ad destroyed at once instead of stored, with any NullPointerException from destroy
         * ignored. Otherwise the ad is stored in nativeAd for the exit dialog.
         */
        private fun handleNativeAdLoaded(activity: MainActivity, ad: NativeAd) {
            Log.d(activity.logTag, "Native Ad Loaded")
            if ((activity).isDestroyed()) {
                try {
                    ad.destroy()
                } catch (e: NullPointerException) {
                    // a failing destroy is ignored
                }
                Log.d(activity.logTag,
                    "Native Ad Destroyed"
                )
                return
            }
            (activity).nativeAd = ad
        }
    }
}
