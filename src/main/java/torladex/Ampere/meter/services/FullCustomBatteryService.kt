/*
 * Watches the battery percentage and posts an alert each time it crosses the full or low limit
 * held in AlertSettings. onCreate posts an ongoing "Battery Manager" notification (foreground on
 * API 26+), loads NotificationPrefs, then starts a repeating CountDownTimer. Each tick reads the
 * last battery broadcast, computes a percentage and checks it against both limits.
 * isFullAlertEnabled and isLowAlertEnabled work as latches: posting an alert disarms its latch,
 * and the latch rearms only after the level moves back across the limit, so one crossing yields
 * one alert.
 */
package torladex.Ampere.meter.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.BatteryManager
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import torladex.Ampere.meter.Activity.AlertSettings
import torladex.Ampere.meter.newLayout.MainActivity

import app.battery.info.NotificationPrefs

import zaka.com.amperemeter.R

class FullCustomBatteryService : Service() {

    /**
     * Holds only the latest countdown. Each restart in onFinish replaces it, and onDestroy cancels
     * the current one.
     */
    private var timer: CountDownTimer? = null

    private fun startTimer() {
        // Uses the same 12 s cycle with ticks about 5 s apart, so the limits are checked a few
        // times per cycle.
        timer = object : CountDownTimer(12000, 5000) {
            override fun onFinish() {
                  // isRunning is a constant true, so every finish starts another countdown until
                  // onDestroy cancels it.
                  if (isRunning) {
                   startTimer()

                 }

            }

            override fun onTick(millisUntilFinished: Long) {
                // Only used for logging. For example, 12000 ms left gives 12 and 7000 gives 7.
                secondsLeft = millisUntilFinished / 1000

                val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                // Passing a null receiver registers nothing. It only returns the last sticky
                // ACTION_BATTERY_CHANGED intent, which holds the current level and scale.
                val batteryStatus = context.registerReceiver(null, iFilter)
                Log.d("SECOND", "" + secondsLeft)

                // Integer math: the level is multiplied by 100 before dividing by the scale. For
                // example, level 45 with scale 50 gives 4500 / 50 = 90.
                val batteryPct = (if (batteryStatus != null)
                    batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                else 100.0f) as Int

                // Both limits are strings parsed again on each tick, so a new value in
                // AlertSettings takes effect on the next tick. With a limit of "90", a level of 90
                // already matches because the test is >=.
                if (batteryPct >= Integer.parseInt(AlertSettings.fullBatteryLimit!!)) {
                    // The latch is cleared only when an alert is actually posted. If the
                    // preference is off, the latch stays armed, so turning the preference on while
                    // still above the limit alerts on the next tick.
                    if (isFullAlertEnabled && notificationPrefs.isFullNotificationEnabled) {
                        if (notificationPrefs.isFullChargeEnabled) {
                            postAlert("Mobile Charging is Full", "Your Mobile phone is charging is ${AlertSettings.fullBatteryLimit}")
                        } else {
                            showAlert("Mobile Charging is Full", "Full Battery Alert")
                        }
                        isFullAlertEnabled = false
                    }
                }
                // Mirrors the full check. With a low limit of 15, any level of 15 or below
                // matches.
                if (batteryPct <= Integer.parseInt(AlertSettings.lowBatteryLimit!!)) {
                    if (isLowAlertEnabled && notificationPrefs.isLowNotificationEnabled) {
                        if (notificationPrefs.isFullChargeEnabled) {
                            postAlert("Mobile Charging is Low", "Your Mobile phone is charging is ${AlertSettings.lowBatteryLimit}")
                        } else {
                            showAlert("Mobile Charging is Low", "Low Battery Alert")
                        }
                        isLowAlertEnabled = false
                    }
                }
                // Rearming runs after the alert checks in the same tick. With limit 90: alert at
                // 90, no repeat through 100, rearm at 89, alert again on the next reach of 90.
                if (batteryPct < Integer.parseInt(AlertSettings.fullBatteryLimit!!)) {
                    isFullAlertEnabled = true
                }
                // With a low limit of 15: alert at 15, rearm once the level is 16 or higher.
                if (batteryPct > Integer.parseInt(AlertSettings.lowBatteryLimit!!)) {
                    isLowAlertEnabled = true
                }


            }

        }

        timer!!.start()
    }

    companion object FullCustomServiceCompanion {
        private val serviceName = "YourService"
        private val batteryServiceName = "battery"
    }

    /**
     * Posts an alert whose body is str and whose title is contentTitle. Tapping it opens
     * MainActivity. It uses id 13, distinct from the ongoing id 1, so alerts replace one another
     * but never the ongoing notification.
     */
    private fun postAlert(str: String, contentTitle: String) {
        val notificationIntent = Intent(applicationContext, MainActivity::class.java)

        val NOTIFICATION_CHANNEL_ID = getString(R.string.full_notification_channel_id)
        val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "name", NotificationManager.IMPORTANCE_HIGH)
        val pendingIntent = PendingIntent.getActivity(applicationContext, 1, notificationIntent, 0)
        val notification = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)
                .setContentText(str)
                .setContentTitle(contentTitle)
                .setContentIntent(pendingIntent)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_chat)
          .build()
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Re-registering the same channel id on each alert keeps that channel's existing user
        // settings.
        notificationManager!!.createNotificationChannel(notificationChannel)
        notificationManager.notify(13, notification)
    }

    private var notificationBuilder: NotificationCompat.Builder? = null
    private var notificationManager: NotificationManager? = null
    private var notificationChannel: NotificationChannel? = null
    /**
     * Supplies the three preference flags that every tick reads.
     */
    lateinit var notificationPrefs: NotificationPrefs
    var secondsLeft: Long = 0


    private val channelId = "1"
    val context: Context = this

    override fun onBind(intent: Intent?): IBinder? = null
    val isRunning = true
    /**
     * Both latches start armed, so a level already past a limit when the service starts alerts on
     * the first tick.
     */
    var isLowAlertEnabled = true
    var isFullAlertEnabled = true

    /**
     * Builds the same kind of alert as postAlert, on the same channel and under id 13. Ticks
     * choose it when isFullChargeEnabled is false.
     */
    fun showAlert(contentText: String, contentTitle: String) {
        val notificationIntent = Intent(applicationContext, MainActivity::class.java)

        val NOTIFICATION_CHANNEL_ID = getString(R.string.full_notification_channel_id)
        val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "name", NotificationManager.IMPORTANCE_HIGH)
        val pendingIntent = PendingIntent.getActivity(applicationContext, 1, notificationIntent, 0)
        val notification = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)
                .setContentText(contentText)
                .setContentTitle(contentTitle)
                .setContentIntent(pendingIntent)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .build()
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager!!.createNotificationChannel(notificationChannel)
        notificationManager.notify(13, notification)
    }

    override fun onCreate() {
        super.onCreate()
        val largeNotificationIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)
        // This must be set before startTimer, because every tick reads notificationPrefs and an
        // unset lateinit throws.
        notificationPrefs = NotificationPrefs(context)
        notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationBuilder = NotificationCompat.Builder(this)
        notificationBuilder!!.setContentTitle("Battery Manager")
                .setContentText("Battery Manager")
                .setTicker("Check Battery...")
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(largeNotificationIcon)
                .setColor(1)
                .setVibrate(longArrayOf((1 * 1000).toLong()))
                .setOngoing(true)
                .setAutoCancel(false)

        // On API 26+ the ongoing notification makes the service foreground under id 1. Below that
        // it is only posted with notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel =
                    NotificationChannel(channelId, "My Notifications", NotificationManager.IMPORTANCE_HIGH)
            notificationChannel!!.setDescription("Channel description")
            notificationChannel!!.enableLights(true)
            notificationChannel!!.setLightColor(Color.RED)
            notificationChannel!!.setVibrationPattern(longArrayOf((1 * 1000).toLong()))
            notificationChannel!!.enableVibration(true)
            notificationChannel!!.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)

            notificationManager!!.createNotificationChannel(notificationChannel!!)
            notificationBuilder!!.setChannelId(channelId)

            startForeground(1, notificationBuilder!!.build())


        } else {
            notificationBuilder!!.setChannelId(channelId)

            notificationManager!!.notify(1, notificationBuilder!!.build())
        }

        // Starts last, so the prefs and the ongoing notification exist before the first tick.
        startTimer()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If the system kills the service it restarts it. The restart runs onCreate again,
        // rearming both latches, so an alert for a level already past a limit can repeat.
        return START_STICKY
    }

    // The countdown ends with the service, so no alert comes after it is stopped.
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }


}
