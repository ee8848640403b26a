/*
 * Provides a settings screen for the app's battery notifications, where checkboxes switch a
 * background battery service on and off and choose between a simple and a detailed notification
 * style, and text rows open the system notification settings. onCreate binds the views, optionally
 * loads a native ad and attaches every listener. onStart then restores saved checkbox states, and
 * onPause writes them back to the activity's private preferences, so they survive leaving the
 * screen. Changing a checkbox from code fires the same listener as a tap, so restoring or
 * resetting state also starts or stops the service and updates NotificationPrefs.
 */
package torladex.Ampere.meter.Activity

import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import ads.AdLoaderHelper

import app.battery.info.NotificationPrefs

import torladex.Ampere.meter.newLayout.MainActivity
import torladex.Ampere.meter.services.BatteryConsumingService

import zaka.com.amperemeter.R

class NotificationSettings : AppCompatActivity() {
    private var onOffCheckBox: CheckBox? = null
    private var bootTimeCheckBox: CheckBox? = null
    private var simpleIconCheckBox: CheckBox? = null
    private var largeIconCheckBox: CheckBox? = null
    private var  systemButton: Button ?= null
    private var simpleNotifText : TextView? = null
    private var additionalInfoText : TextView? = null
    private var chargingText: TextView? = null
    private var notChargingText: TextView? = null

    /**
     * Holds the "your_prefs" shared file, which is separate from the activity-private preferences
     * used for the checkbox states.
     */
    private lateinit var prefs: SharedPreferences
    private var adValue = 0
    private var nativeAdLoader: AdLoaderHelper? = null
    private var adEnabled = false
    // Declare the NotificationPrefs instance
    lateinit var notificationPrefs: NotificationPrefs

    private fun bindViews() {
        systemButton = findViewById(R.id.notification_system_bt)
        simpleNotifText = findViewById(R.id.simpleNotif)
        additionalInfoText = findViewById(R.id.additionalinfo)
        chargingText = findViewById(R.id.charging)
        notChargingText = findViewById(R.id.notCharging)
        largeIconCheckBox = findViewById(R.id.largeIconInNotification)
        simpleIconCheckBox = findViewById(R.id.simpleNotificationIcon)
    }

    /**
     * getPreferences opens a file private to this activity, so these keys are not visible through
     * prefs; a missing key reads as false.
     */
    private fun readOnOffPref(keyValue: String?): Boolean {
        val preferences = getPreferences(Context.MODE_PRIVATE)
        return preferences.getBoolean(keyValue, false)
    }

    private fun readSimplePref(keyValue: String?): Boolean {
        val preferences = getPreferences(Context.MODE_PRIVATE)
        return preferences.getBoolean(keyValue, false)
    }

    private fun readBootTimePref(keyValue: String?): Boolean {
        val preferences = getPreferences(Context.MODE_PRIVATE)
        return preferences.getBoolean(keyValue, false)
    }

    /**
     * All three save methods write one boolean under the given key with apply, which stores it
     * asynchronously without blocking the UI thread.
     */
    private fun saveOnOffPref(shouldSave: Boolean, keyValue: String?) {
        val preferences = getPreferences(Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(keyValue, shouldSave)
        editor.putBoolean(keyValue, shouldSave)
        editor.apply()
    }

    private fun saveSimplePref(shouldSave: Boolean, keyValue: String?) {
        val preferences = getPreferences(Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(keyValue, shouldSave)
        editor.putBoolean(keyValue, shouldSave)
        editor.apply()
    }

    private fun saveBootTimePref(shouldSave: Boolean, keyValue: String?) {
        val preferences = getPreferences(Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(keyValue, shouldSave)
        editor.putBoolean(keyValue, shouldSave)
        editor.apply()
    }



    /**
     * Sends the toolbar's up arrow through the same exit as the back key, so both play the custom
     * animation.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // overridePendingTransition must follow finish directly to replace the default closing
        // animation with the rotate pair.
        finish()
        overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        setSupportActionBar(findViewById<View>(R.id.tool_bar) as Toolbar)
        // The non-null assertions hold only because setSupportActionBar was called just before.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        prefs = getSharedPreferences("your_prefs", Context.MODE_PRIVATE)
        adValue = prefs.getInt("ad_value", 5)
        // Only a stored value of exactly 10 turns ads off; a missing key reads as 5, so ads load
        // by default.
        adEnabled = if (adValue == 10) false else true
        if (adEnabled) {
            nativeAdLoader = AdLoaderHelper(this,this)
            nativeAdLoader!!.loadNativeAd(getString(R.string.admobe_native_notification_setting))
        }
        bindViews()

        // Must be bound before onStart runs, or the restore step would skip it as null.
        onOffCheckBox = findViewById(R.id.onoffNotif)
        notificationPrefs = NotificationPrefs(this)


        // The simple and detailed checkboxes act as a pair: checking one unchecks the other and
        // sets the full-charge flag. Unchecking either changes nothing else.
        simpleIconCheckBox!!.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                Toast.makeText(applicationContext, "Simple Notification Pattern Applied", Toast.LENGTH_SHORT).show()
                largeIconCheckBox!!.isChecked = false
                notificationPrefs.setFullChargeEnabled(false)
            }
        }
        // Opens the system page for one notification channel, picked by the channel id string
        // resource; ActivityNotFoundException is caught and printed.
        chargingText?.setOnClickListener {
            try {
                val myAppSettings = Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                    .putExtra("android.provider.extra.APP_PACKAGE", packageName)
                    .putExtra("android.provider.extra.CHANNEL_ID",
                        getString(R.string.charging_behaviour_notification_channel_id)
                    )
                startActivity(myAppSettings)
            } catch (e: ActivityNotFoundException) {
                System.out.println(e)
            }
        }
        // On Android O (API 26) and later, opens the app's notification settings. Earlier versions
        // have no such screen, so it opens the app details page through a package: URI instead.
        systemButton?.setOnClickListener {
            val i = Intent()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                i.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                i.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            } else {
                i.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                i.data = Uri.parse("package:$packageName")
            }
            startActivity(i)
        }
        notChargingText?.setOnClickListener {
            try {
                val myAppSettings = Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                    .putExtra("android.provider.extra.APP_PACKAGE", packageName)
                    .putExtra("android.provider.extra.CHANNEL_ID",
                        getString(R.string.not_charging_behaviour_notification_channel_id)
                    )
                startActivity(myAppSettings)
            } catch (e: ActivityNotFoundException) {
                System.out.println(e)
            }
        }

        simpleNotifText?.setOnClickListener {
           // Uses a notification manager held statically by AlertSettings. When that is null,
           // nothing is cancelled but the toast still shows.
           val notificationManager : NotificationManager? = AlertSettings.notificationManager
            notificationManager?.cancelAll()
            Toast.makeText(applicationContext, "Simple Notification Pattren Applied", Toast.LENGTH_SHORT).show()
        }
        additionalInfoText?.setOnClickListener{
            startActivity(Intent(applicationContext, MainActivity::class.java))
        }
        // Checking enables the service timer before starting BatteryConsumingService. Unchecking
        // stops the service first and then disables the timer.
        onOffCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            val intent = Intent(this, BatteryConsumingService::class.java)
            var message = ""
            if (isChecked) {
                BatteryConsumingService.setTimerEnabled(true)
                startService(intent)
                message = "This Battery Notifications used a lot of battery power"
            } else {
                stopService(Intent(this, BatteryConsumingService::class.java))
                BatteryConsumingService.setTimerEnabled(false)
                message = "Battery Notifications Canceled"
            }
            Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
        }
        largeIconCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                Toast.makeText(applicationContext, "Detailed Notification Setting Enabled", Toast.LENGTH_SHORT).show()
                simpleIconCheckBox!!.isChecked = false
                notificationPrefs.setFullChargeEnabled(true)
            }
        }

    }

    /**
     * Saves each checkbox that is not null. bootTimeCheckBox is assigned only in reset_all, so its
     * value is skipped until that method has run.
     */
    override fun onPause() {
        if (onOffCheckBox != null) {
            val onOffCheckBoxBoolean = onOffCheckBox!!.isChecked
            saveOnOffPref(onOffCheckBoxBoolean, "onoffNotifsp")
        }
        if (bootTimeCheckBox != null) {
            val bootTimeBoolean = bootTimeCheckBox!!.isChecked
            saveBootTimePref(bootTimeBoolean, "bootTimeId")
        }
        if (simpleIconCheckBox != null) {
            val simpleNotificationIconBoolean = simpleIconCheckBox!!.isChecked
            saveSimplePref(simpleNotificationIconBoolean, "simpleNotificationIcon")
        }
        super.onPause()
    }


    /**
     * A state is restored only when its stored value is true; a stored false leaves the box as the
     * layout set it. Because the listeners already exist, a restored true on/off box restarts the
     * service and shows its toast again, and a restored simple box unchecks the detailed one.
     */
    override fun onStart() {
        if (readOnOffPref("onoffNotifsp")) {
            if (onOffCheckBox != null) {
                val CheckBoxBoolean = readOnOffPref("onoffNotifsp")
                onOffCheckBox!!.isChecked = CheckBoxBoolean
            }
        }

        if (readBootTimePref("bootTimeId")) {
            if (bootTimeCheckBox != null) {
                val CheckBoxBoolean = readBootTimePref("bootTimeId")
                bootTimeCheckBox!!.isChecked = CheckBoxBoolean
            }
        }
        if (readSimplePref("simpleNotificationIcon")) {
            if (simpleIconCheckBox != null) {
                val CheckBoxBoolean = readSimplePref("simpleNotificationIcon")
                simpleIconCheckBox!!.isChecked = CheckBoxBoolean
            }
        }
        super.onStart()
    }

    /**
     * The view argument is unused. Each box is unchecked only if it is checked, so the on/off
     * listener fires and stops the service only when it was on. The simple box's listener ignores
     * unchecking, so clearing it leaves NotificationPrefs as it was.
     */
    fun reset_all(view: View) {
        bootTimeCheckBox = findViewById(R.id.bootTimeId)
        if (onOffCheckBox != null) {
            if (onOffCheckBox!!.isChecked) {
                onOffCheckBox!!.isChecked = false
            }
        }

        if (bootTimeCheckBox != null) {
            if (bootTimeCheckBox!!.isChecked) {
                bootTimeCheckBox!!.isChecked = false
            }
        }


       if (simpleIconCheckBox != null) {
            if (simpleIconCheckBox!!.isChecked) {
                simpleIconCheckBox!!.isChecked = false
            }
        }
    }


}
