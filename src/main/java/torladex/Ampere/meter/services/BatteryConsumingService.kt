/*
 * Keeps an ongoing notification whose text is the battery's instantaneous current, refreshed while
 * a shared on/off flag stays set. onCreate samples the current through BatteryManager, builds the
 * notification and posts it under id 1, then starts a CountDownTimer. Each tick rebuilds the
 * notification from a fresh sample and reposts it under the same id, so the text updates in place.
 * The flag sits in the companion object, so every instance reads the same value, and onDestroy
 * stops the countdown.
 */
package torladex.Ampere.meter.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.BatteryManager
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder

import androidx.core.app.NotificationCompat

import torladex.Ampere.meter.Activity.NotificationSettings

import zaka.com.amperemeter.R

class BatteryConsumingService : Service() {

    // We want it to be enabled by default
    companion object BatteryServiceCompanion {
        // Stores info about the timer
        private var isTimerEnabled = true

        /**
         * Each tick and each finish read this flag. With it false, ticks post nothing and the next
         * finish does not restart, so updates end within one 12 s cycle.
         */
        fun isTimerEnabled(): Boolean {
            return isTimerEnabled
        }

        /**
         * Setting it back to true does not revive a cycle that has already ended, because only
         * onCreate calls startTimer. The value lives in the companion, so it outlasts a single
         * service instance.
         */
        fun setTimerEnabled(b: Boolean) {
            isTimerEnabled = b
        }

    }

    /**
     * Holds only the latest countdown. Each restart replaces it, and onDestroy cancels whichever
     * one is current.
     */
    private var timer: CountDownTimer? = null

    private fun startTimer() {
        // One 12 s countdown that ticks about every 5 s. onFinish starts a fresh countdown, so the
        // ticks continue in cycles until the flag is cleared or the service is destroyed.
        timer = object : CountDownTimer(12000, 5000) {
            // Restarts the timer while it is enabled
            override fun onFinish() {

                // Restarting from onFinish makes the cycles back-to-back. Within a cycle the first
                // tick comes right after start, with about 12000 ms left, and the next about 5 s
                // later.
                if (isTimerEnabled()) {
                    startTimer()
                }


            }

            override fun onTick(millisUntilFinished: Long) {
                if (isTimerEnabled()) {

                    // A tap opens NotificationSettings. It uses the same request code 12 as
                    // onCreate.
                    val notificationIntent = Intent(applicationContext, NotificationSettings::class.java)
                        val pendingIntent = PendingIntent.getActivity(applicationContext, 12, notificationIntent, 0)


                    // Reads the instantaneous battery current
                    mBatteryManager = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                    // The platform reports this value in microamperes, and it is shown unscaled as
                    // a plain number. The sign and accuracy depend on the device.
                    currentNow = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                    val largeNotificationIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)


                    notificationManager =
                        applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


                    // context is the service itself, so this matches onCreate's builder. A new
                    // builder replaces the shared field on every tick.
                    notificationBuilder = NotificationCompat.Builder(context)
                    notificationBuilder!!.setContentTitle("Battery Manager")
                        .setOnlyAlertOnce(true)
                        .setContentText(currentNow.toString())
                        .setTicker("Check Battery...")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setLargeIcon(largeNotificationIcon)
                        .setContentIntent(pendingIntent)
                        .setColor(Color.WHITE)
                        .setVibrate(longArrayOf((1 * 1000).toLong()))
                        .setOngoing(true)
                        .setAutoCancel(false)

                    // Registering channel "1" again is allowed. Re-creating an existing id does
                    // not reset the user's settings for that channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        notificationChannel =
                            NotificationChannel(channelId, "My Notifications", NotificationManager.IMPORTANCE_HIGH)


                        notificationChannel!!.setSound(null, null)
                        notificationChannel!!.setDescription("Channel description")
                        notificationChannel!!.setLightColor(Color.RED)
                        notificationChannel!!.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)

                        notificationManager!!.createNotificationChannel(notificationChannel!!)
                        notificationBuilder!!.setChannelId(channelId)

                        // Calling startForeground again with id 1 replaces the notification posted
                        // in onCreate rather than adding a second one.
                        startForeground(1, notificationBuilder!!.build())
                    } else {
                        notificationBuilder!!.setChannelId(channelId)

                        // Below API 26 the refreshed notification is posted with notify under id
                        // 1. It overwrites the earlier one.
                        notificationManager!!.notify(1, notificationBuilder!!.build())
                    }

                }
            }

        }

        // Finally start the timer
        timer!!.start()
    }


    // Id of the channel
    val channelId = "1"

    // Context handed to the notification builder
    val context: Context = this
    /**
     * Assigned in onCreate before any tick runs, and reassigned on each tick.
     */
    lateinit var mBatteryManager: BatteryManager
    /**
     * The most recent sample. It is written by onCreate and by each tick, and read only to set the
     * notification text.
     */
    var currentNow:Long=0

    /**
     * Both onCreate and every tick overwrite these shared fields.
     */
    var notificationBuilder : NotificationCompat.Builder? = null
    var notificationManager: NotificationManager? = null

    var notificationChannel: NotificationChannel? = null


    /**
     * Binding is not supported, so the service only runs when started.
     */
    override fun onBind(p0: Intent?): IBinder? {
        return null
    }


    // Creates a service instance
    override fun onCreate() {
        super.onCreate()

        // Reads the instantaneous battery current
        mBatteryManager = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // Sampling here gives the first notification a real value before any tick has run.
        currentNow = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

        val largeNotificationIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)


        val notificationIntent = Intent(applicationContext, NotificationSettings::class.java)
        val pendingIntent = PendingIntent.getActivity(applicationContext, 12, notificationIntent, 0)

        notificationManager=applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager



        // Initializes the notification builder that will be used to define the notification properties
        notificationBuilder = NotificationCompat.Builder(this)

        notificationBuilder!!.setContentTitle("Battery Manager")
            .setContentText(currentNow.toString())
            .setTicker("Check Battery...")
            .setSmallIcon(R.drawable.ic_launcher)
            .setLargeIcon(largeNotificationIcon)
            .setColor(Color.WHITE)
            .setVibrate(longArrayOf((1 * 1000).toLong()))
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .setAutoCancel(false)

        // Create a notification channel and register it with the system for OS SDK 26 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notificationChannel =
                NotificationChannel(channelId, "My Notifications", NotificationManager.IMPORTANCE_HIGH)


            notificationChannel!!.setDescription("Channel description")
            notificationChannel!!.setLightColor(Color.RED)
            notificationChannel!!.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
            notificationChannel!!.setSound(null, null)

            notificationManager!!.createNotificationChannel(notificationChannel!!)
            notificationBuilder!!.setChannelId(channelId)

            // This makes the service foreground with id 1. Later ticks reuse id 1, so they update
            // this same notification.
            startForeground(1, notificationBuilder!!.build())
        } else {
            notificationBuilder!!.setChannelId(channelId)

            notificationManager!!.notify(1, notificationBuilder!!.build())
        }

        // Proceed to start the timer function
        startTimer()
    }

    // The countdown ends with the service, whatever the shared flag holds
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    // The system does not recreate the service if it is killed
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_NOT_STICKY
    }
}
