/*
 * Lets the user turn the low-battery, full-battery and high-temperature alerts on or off, set the
 * low and full limit values, and preview or configure each alert's notification channel. onCreate
 * wires the views and checkbox listeners. Each listener stores the flag in NotificationPrefs and
 * either enqueues a periodic WorkManager job or cancels it by tag. onStart then restores the boxes
 * from NotificationPrefs and the limit texts from two SharedPreferences files. The limit dialogs
 * write those files and the companion's static limit fields, then start FullCustomBatteryService.
 * When ads are enabled, back navigation is routed through AdLoaderHelper.
 */
package torladex.Ampere.meter.Activity

import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import ads.AdLoaderHelper
import torladex.Ampere.meter.newLayout.MainActivity
import torladex.Ampere.meter.services.FullCustomBatteryService
import torladex.Ampere.meter.workers.BatteryHighTempWorker
import torladex.Ampere.meter.workers.BatteryWorker
import torladex.Ampere.meter.workers.FullBatteryWorker
import app.battery.info.NotificationPrefs

import java.util.concurrent.TimeUnit

import zaka.com.amperemeter.R

class AlertSettings : AppCompatActivity() {
    /**
     * Set once in onCreate from the "ad_value" preference and read by onBackPressed to choose
     * between the ad helper and a plain finish.
     */
    private var adsEnabled = false
    private var adHelper: AdLoaderHelper? = null
    private var prefs: SharedPreferences? = null
    private var adValue = 0
    /**
     * The toolbar's up arrow goes through onBackPressed, so it takes the same ad-or-finish path as
     * the system back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Assigned in onCreate. onStart and every checkbox listener read it, so neither may run before
     * onCreate.
     */
    lateinit var notificationPrefs: NotificationPrefs

    // to check current battery leevel
    private var batteryLevel: Int? = null
    private var activity: Activity? = null


    /**
     * These views stay null until onCreate looks them up. onStart dereferences the three
     * checkboxes with !!, while onPause checks them for null first.
     */
    private var fullCheckBox: CheckBox? = null
    private var lowCheckBox: CheckBox? = null
    private var highTempCheckBox: CheckBox? = null
    private var fullValueView: TextView? = null
    private var fullValueSummaryView: TextView? = null
    private var lowValueView: TextView? = null
    private var lowValueSummaryView: TextView? = null
    /**
     * Opens the system settings page for the full-battery channel by passing the package name and
     * channel id as extras. If no activity handles that action, the exception is only printed and
     * the screen stays as it is.
     */
    fun bFull_alertBehaviour(view: View) {
        try {
            val intent = Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                .putExtra("android.provider.extra.APP_PACKAGE", packageName)
                .putExtra(
                    "android.provider.extra.CHANNEL_ID",
                    getString(R.string.full_notification_channel_id)
                )
            startActivity(intent)
        } catch (ae: ActivityNotFoundException) {
            println(ae)
        }
    }

    fun bHighTemp_alertBehaviour(view: View) {
        try {
            val intent = Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                .putExtra("android.provider.extra.APP_PACKAGE", packageName)
                .putExtra(
                    "android.provider.extra.CHANNEL_ID",
                    getString(R.string.high_temp_notification_channel_id)
                )
            startActivity(intent)
        } catch (ae: ActivityNotFoundException) {
            println(ae)
        }
    }

    /**
     * Targets the channel id from egg_notification_channel_id, which is the same channel that
     * trybLow_alertBehaviour posts its low-battery preview to.
     */
    fun bLow_alertBehaviour(view: View) {
        try {
            val intent = Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                .putExtra("android.provider.extra.APP_PACKAGE", packageName)
                .putExtra(
                    "android.provider.extra.CHANNEL_ID",
                    getString(R.string.egg_notification_channel_id)
                )
            startActivity(intent)
        } catch (ae: ActivityNotFoundException) {
            println(ae)
        }
    }

    /**
     * Has no constraints, so the job runs whatever the charging or network state. WorkManager
     * raises any period below its 15-minute minimum, so the 1-minute value yields runs at most
     * every 15 minutes.
     */
    private fun scheduleFullWorker() {
        val constraints = Constraints.Builder().build()
            // Periodic Work Request (PeriodicWorkRequest)
        val periodicWorkRequest =
            PeriodicWorkRequest.Builder(
                FullBatteryWorker::class.java,
                1, TimeUnit.MINUTES
            )
                .setConstraints(constraints).addTag("PeriodicFullWorker").build()
        // The unique name and the tag are both "PeriodicFullWorker". REPLACE cancels any queued
        // job of that name, so repeated checks leave one job, not several.
        WorkManager.getInstance()
            .enqueueUniquePeriodicWork("PeriodicFullWorker", ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest)
    }

    private fun scheduleHighTempWorker() {
        val constraints = Constraints.Builder().build()
            // Periodic Work Request (PeriodicWorkRequest)
        val periodicWorkRequest =
            PeriodicWorkRequest.Builder(
                BatteryHighTempWorker::class.java,
                1, TimeUnit.MINUTES
            )
                .setConstraints(constraints).addTag("PeriodicHighTempWorker").build()
        WorkManager.getInstance()
            .enqueueUniquePeriodicWork("PeriodicHighTempWorker", ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest)
    }

    /**
     * Reads the stored full limit into both the setting row and its summary. If the key was never
     * written, both views keep their layout text.
     */
    private fun loadFullBatteryValue() {
        val fullPreference =
            getSharedPreferences("CUSTOMFULLBATTERYVALUE", MODE_PRIVATE)

        if (fullPreference.contains("customFull")) {
            val name = fullPreference.getString("customFull", "defaultName")
            fullValueSummaryView!!.text = name
            fullValueView!!.text = name
        }
    }

    private fun loadLowBatteryValue() {
        val lowPreference =
            getSharedPreferences("CUSTOMlOWBATTERYVALUE", MODE_PRIVATE)
        if (lowPreference.contains("customLow")) {
            val name = lowPreference.getString("customLow", "defaultName")
            lowValueSummaryView!!.text = name
            lowValueView!!.text = name
        }
    }

    /**
     * This writes to the activity's own preferences file under the given key. onStart restores the
     * boxes from notificationPrefs, not from these keys.
     */
    private fun saveFullChecked(checked: Boolean, key: String) {
        // mode private means this file is for this application only
        val preferences = getPreferences(MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(key, checked)
        editor.putBoolean(key, checked)
        editor.apply()
    }

    /**
     * Called only from onPause with the key "btryHighTempChecked". getPreferences stores the value
     * in a file private to this activity, separate from NotificationPrefs.
     */
    private fun saveHighTempChecked(checked: Boolean, key: String) {
        // mode private means this file is for this application only
        val preferences = getPreferences(MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(key, checked)
        editor.putBoolean(key, checked)
        editor.apply()
    }

    private fun saveLowChecked(checked: Boolean, key: String) {
        // mode private means this file is for this application only
        val preferences = getPreferences(MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(key, checked)
        editor.putBoolean(key, checked)
        editor.apply()
    }

    /**
     * The unique work name is "Periodic" but the tag is "PeriodicLowWorker". The unchecked branch
     * cancels by tag, so it still reaches this job. This runs from onCreate on every creation and
     * again whenever the low box becomes checked.
     */
    fun scheduleLowWorker() {
        val constraints = Constraints.Builder().build()
            // Periodic Work Request (PeriodicWorkRequest)
        val periodicWorkRequest =
            PeriodicWorkRequest.Builder(
                BatteryWorker::class.java,
                1, TimeUnit.MINUTES
            )
                .setConstraints(constraints).addTag("PeriodicLowWorker").build()
        WorkManager.getInstance()
            .enqueueUniquePeriodicWork("Periodic", ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest)
    }

    /**
     * Stores the text from the dialog as a string, with no number parsing. The low and full limits
     * live in two separate files, each holding a single key.
     */
    private fun saveFullValue() {
        val fullPreferences =
            getSharedPreferences("CUSTOMFULLBATTERYVALUE", MODE_PRIVATE)
        val editor = fullPreferences.edit()
        editor.putString("customFull", fullBatteryLimit)
        // Here commit writes synchronously before the service starts, whereas saveLowValue uses
        // apply, which writes in the background.
        editor.commit()
    }

    private fun saveLowValue() {
        val lowPreferences =
            getSharedPreferences("CUSTOMlOWBATTERYVALUE", MODE_PRIVATE)
        val editor = lowPreferences.edit()
        editor.putString("customLow", lowBatteryLimit)
        editor.apply()
    }

    /**
     * The same custom_dialog layout serves both limits. The view ids textId and dialogButtonOK
     * must exist in it, or findViewById returns null and the click setup fails.
     */
    private fun showFullValueDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Because the dialog is not cancelable, back presses and outside taps cannot close it. It
        // closes only when OK is pressed with non-empty text.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.setTitle("Set Value")
        val textId = dialog.findViewById<EditText>(R.id.textId)
        val dialogButtonOK = dialog.findViewById<Button>(R.id.dialogButtonOK)

        // if button is clicked, close the custom dialog
        dialogButtonOK.setOnClickListener {
            // The only check is for empty text, so any other entry, for example "abc" or "150", is
            // shown and saved exactly as typed.
            if (textId.text.toString() != "") {
                fullBatteryLimit = textId.text.toString()
                fullValueView?.text = fullBatteryLimit
                fullValueSummaryView?.text = fullBatteryLimit
                saveFullValue()
                // The service starts after the value is saved, so the preference file already
                // holds the new value when the service runs.
                startService(
                    Intent(
                        this@AlertSettings,
                        FullCustomBatteryService::class.java
                    )
                )
                dialog.dismiss()
            } else {
                Toast.makeText(this@AlertSettings, "Please Enter Value", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        dialog.show()
    }

    fun edit_customfullbtryValue(view: View) {
        showFullValueDialog()
    }

    private fun showLowValueDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.setTitle("Set Value")
        val textId = dialog.findViewById<EditText>(R.id.textId)
        val dialogButtonOK = dialog.findViewById<Button>(R.id.dialogButtonOK)

        // if button is clicked, close the custom dialog
        dialogButtonOK.setOnClickListener {
            if (textId.text.toString() != "") {
                lowBatteryLimit = textId.text.toString()
                lowValueView?.text = lowBatteryLimit
                lowValueSummaryView?.text = lowBatteryLimit
                saveLowValue()
                // The low-limit dialog starts the same FullCustomBatteryService as the full-limit
                // dialog does.
                startService(
                    Intent(
                        this@AlertSettings,
                        FullCustomBatteryService::class.java
                    )
                )
                dialog.dismiss()
            } else {
                Toast.makeText(this@AlertSettings, "Please Enter Value", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        dialog.show()
    }

    fun edit_customlowbtryValue(view: View) {
        showLowValueDialog()
    }

    /**
     * With ads enabled, closing is left entirely to adHelper.handleBackPress, and finish is not
     * called here.
     */
    override fun onBackPressed() {

        if (adsEnabled) {
            adHelper!!.handleBackPress();
        } else {
            finish();
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alert_settings)
        // Stored in the companion, so the value is shared by all instances. remove_chnl reads it
        // later.
        notificationManager = getSystemService(NotificationManager::class.java)
        // With a null receiver, registerReceiver registers nothing and returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if none exists.
        val intent = registerReceiver(
            null,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )
        val toolbar = findViewById<Toolbar>(R.id.tool_bar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)



        prefs = this.getSharedPreferences("your_prefs", Context.MODE_PRIVATE)
        adValue = prefs!!.getInt("ad_value", 5)
        // Only the exact value 10 turns ads off. The default of 5, and any other stored value,
        // turns them on.
        if (adValue==10){
            adsEnabled=false
        }else{
            adsEnabled=true
        }
        if(adsEnabled) {
            // The ads are loaded here so they are ready before the user presses back.
            adHelper = AdLoaderHelper(this, this) // Pass Context
            adHelper!!.loadInterstitialAd(getString(R.string.admobe_intertesial_alert_setting))
            adHelper!!.loadNativeAd(getString(R.string.admobe_native_alert_setting))
        }

        notificationPrefs = NotificationPrefs(this)
        // The percentage is level times 100 divided by scale, in integer arithmetic. For example,
        // level 45 with scale 100 gives 45, and level 90 with scale 200 also gives 45.
        batteryLevel = (if (intent != null) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            level * 100 / scale
        } else {
            100f // even if there is some weird error return 100
        }) as Int?
        scheduleLowWorker()
        activity = this

        // get low check box refference from id
        lowCheckBox = findViewById(R.id.chk2)
        fullValueView = findViewById(R.id.setcustomfullBatteryLimit)
        lowValueView = findViewById(R.id.setcustomlowBatteryLimit)
        lowValueSummaryView = findViewById(R.id.custombatterylowsetting)
        fullValueSummaryView = findViewById(R.id.custombatteryfullsettings)

        // we need to check low checkbox is checked or unchecked
        lowCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Reads the label currently shown, so the toast reflects whatever
                // loadLowBatteryValue or the dialog last placed there.
                val lowValue = lowValueView!!.text.toString()
                notificationPrefs.isLowNotificationEnabled = true
                Toast.makeText(
                    applicationContext,
                    "Notification Set On $lowValue", Toast.LENGTH_SHORT
                ).show()
                scheduleLowWorker()
            } else {
                notificationPrefs.isLowNotificationEnabled = false
                // Cancels by tag, so this also stops the job enqueued under the unique name
                // "Periodic".
                WorkManager.getInstance().cancelAllWorkByTag("PeriodicLowWorker")
                Toast.makeText(applicationContext, "Notification Canceld", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        // Unlike the other two alerts, high temperature has no limit value, so its listener only
        // toggles the flag and the worker.
        highTempCheckBox = findViewById(R.id.chk31)
        highTempCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                notificationPrefs.isHighTempEnabled = true
                Toast.makeText(applicationContext, "Notification Set", Toast.LENGTH_SHORT)
                    .show()
                scheduleHighTempWorker()
            } else {
                WorkManager.getInstance().cancelAllWorkByTag("PeriodicHighTempWorker")
                notificationPrefs.isHighTempEnabled = false
                Toast.makeText(applicationContext, "Notification Canceld", Toast.LENGTH_SHORT)
                    .show()
            }
        }

        // get full chk box refference from id
        fullCheckBox = findViewById(R.id.chk111)

        // we need to check full checkbox is checked or unchecked
        fullCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Read from the visible label, as in the low listener.
                val fullValue = fullValueView!!.text.toString()
                notificationPrefs.setFullNotificationEnabled(true)
                Toast.makeText(
                    applicationContext,
                    "Notification Set On $fullValue",
                    Toast.LENGTH_SHORT
                ).show()
                scheduleFullWorker()
            } else {
                notificationPrefs.setFullNotificationEnabled(false)
                WorkManager.getInstance().cancelAllWorkByTag("PeriodicFullWorker")
                Toast.makeText(applicationContext, "Notification Canceld", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * The three booleans are saved to this activity's own preferences. Nothing shown in this class
     * reads them back.
     */
    override fun onPause() {
        if (fullCheckBox != null) {
            val fullChecked = fullCheckBox!!.isChecked
            saveFullChecked(fullChecked, "btryFullChecked")
        }
        if (lowCheckBox != null) {
            val lowChecked = lowCheckBox!!.isChecked
            saveLowChecked(lowChecked, "btryLowChecked")
        }
        if (highTempCheckBox != null) {
            val highTempChecked = highTempCheckBox!!.isChecked
            saveHighTempChecked(highTempChecked, "btryHighTempChecked")
        }
        super.onPause()
    }

    /**
     * Setting isChecked fires the listeners attached in onCreate whenever the state changes.
     * Restoring a box to true therefore re-enqueues its worker with REPLACE and shows the
     * "Notification Set" toast on each start. A box restored to false after being checked cancels
     * its work instead.
     */
    override fun onStart() {
        fullCheckBox!!.isChecked = notificationPrefs.isFullNotificationEnabled()
        lowCheckBox!!.isChecked = notificationPrefs.isLowNotificationEnabled()
        highTempCheckBox!!.isChecked = notificationPrefs.isHighTempEnabled()

        // call the app shared preference method to load low value
        loadLowBatteryValue()
        // call the app shared preference method to load full value
        loadFullBatteryValue()
        super.onStart()
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun remove_chnl(view: View) {
        // Deletes by the literal id "egg_notification_channel_id", not by the
        // egg_notification_channel_id string resource that the other low-channel methods use. The
        // call uses the manager saved in onCreate.
        notificationManager?.deleteNotificationChannel("egg_notification_channel_id")
    }

    /**
     * Creates the full-battery channel and posts a sample alert. Creating a channel that already
     * exists keeps its importance and other settings as the user left them, and only updates the
     * name.
     */
    fun tryBFull_alertBehaviour(view: View) {
        val intent = Intent(applicationContext, MainActivity::class.java)
        val FULL_CHANNEL_ID = getString(R.string.full_notification_channel_id)
        val channel = NotificationChannel(
            FULL_CHANNEL_ID,
            "name",
            NotificationManager.IMPORTANCE_HIGH
        )
        // All three preview methods use request code 1 with an equal MainActivity intent, so they
        // share one PendingIntent. The same PendingIntent serves as both the tap action and the
        // button action.
        val pendingIntent = PendingIntent.getActivity(applicationContext, 1, intent, 0)

        val notification: Notification =
            NotificationCompat.Builder(
                applicationContext,
                FULL_CHANNEL_ID
            )
                .setContentText("Mobile Charging is Full")
                .setContentTitle("Full Battery Alert")
                .setContentIntent(pendingIntent)
                .addAction(
                    android.R.drawable.sym_action_chat, "Remove Charger",
                    pendingIntent
                )
                .setChannelId(FULL_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .build()
        val manager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
        // Each preview alert type has its own fixed id (13 for full, 12 for high temperature, 1
        // for low). A repeated preview replaces its own earlier notification but leaves the other
        // two in place.
        manager.notify(13, notification)
    }

    fun trybHigh_alertBehaviour(view: View) {
        val intent = Intent(applicationContext, MainActivity::class.java)
        val HIGH_TEMP_CHANNEL_ID = getString(R.string.high_temp_notification_channel_id)
        val channel = NotificationChannel(
            HIGH_TEMP_CHANNEL_ID,
            "name",
            NotificationManager.IMPORTANCE_HIGH
        )
        val pendingIntent = PendingIntent.getActivity(applicationContext, 1, intent, 0)

        val notification: Notification =
            NotificationCompat.Builder(
                applicationContext,
                HIGH_TEMP_CHANNEL_ID
            )
                .setContentText("OverHeating")
                .setContentTitle("High Temperature Alert")
                .setContentIntent(pendingIntent)
                .addAction(
                    android.R.drawable.sym_action_chat, "Remove extra files from Background",
                    pendingIntent
                )
                .setChannelId(HIGH_TEMP_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .build()
        val manager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
        // Id 12 is used only by the high-temperature preview.
        manager.notify(12, notification)
    }

    fun trybLow_alertBehaviour(view: View) {
        val intent = Intent(applicationContext, MainActivity::class.java)
        val LOW_CHANNEL_ID = getString(R.string.egg_notification_channel_id)
        val channel = NotificationChannel(
            LOW_CHANNEL_ID,
            "name",
            NotificationManager.IMPORTANCE_HIGH
        )
        val pendingIntent = PendingIntent.getActivity(applicationContext, 1, intent, 0)

        val notification: Notification =
            NotificationCompat.Builder(
                applicationContext,
                LOW_CHANNEL_ID
            )
                .setContentText("Charge Your Mobile")
                .setContentTitle("Low Battery Alert")
                .setContentIntent(pendingIntent)
                .addAction(
                    android.R.drawable.sym_action_chat, "Plug In Your Charger",
                    pendingIntent
                )
                .setChannelId(LOW_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .build()
        val manager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
        // Id 1 is used only by the low-battery preview.
        manager.notify(1, notification)
    }

    companion object {
        /**
         * These fields are static, so their values survive across instances of the activity for
         * the life of the process. The limits start at "15" and "100" and can only be set from
         * within this class, by the two dialogs, which also persist the new value.
         */
        var notificationManager: NotificationManager? = null
            private set
        // Low battery limit value
        var lowBatteryLimit: String? = "15"
            private set

        // Full battery limit value
        var fullBatteryLimit: String? = "100"
            private set
    }
}
