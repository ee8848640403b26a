/*
 * Alerts when the battery falls to a user-chosen low level stored as text in
 * AlertSettings.lowBatteryLimit. doWork calls showCustomLowNotification, which keeps re-reading
 * the sticky ACTION_BATTERY_CHANGED intent, turns level and scale into a whole percentage and
 * compares it for equality with the parsed limit. On a match it registers a low-importance channel
 * and posts a notification whose tap and action both open MainActivity. It then asks the main
 * thread to remove that notification five seconds later.
 */
package torladex.Ampere.meter.workers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import torladex.Ampere.meter.Activity.AlertSettings
import torladex.Ampere.meter.newLayout.MainActivity
import zaka.com.amperemeter.R

class CustomLowBatteryWorker(context: Context, parameters: WorkerParameters) :
    Worker(context, parameters) {


    private val appContext: Context


    private fun showCustomLowNotification() {

        val mNotificationManager =
            appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Polls the sticky battery broadcast without end
        while (true) {
            val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // Registering a null receiver only returns the current sticky battery intent, so no
            // receiver is left registered.
            val batteryStatus = appContext.registerReceiver(null, ifilter)
            val batteryLevel = (batteryStatus?.let {
                val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = it.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // Integer division truncates: level 199 with scale 1000 gives 19900 / 1000 = 19,
                // so a limit of "20" is not met until the raw level reaches 200.
                level * 100 / scale
            } ?: 100.0f) as Int

            // The limit is read again on each pass, so a new value saved in AlertSettings is used
            // from the next check.
            var lowLimit = AlertSettings.lowBatteryLimit

            // Only the exact value triggers: with a limit of "20", a reading of 19 is skipped. A
            // null value throws at !!, and non-numeric text makes parseInt throw
            // NumberFormatException.
            if (batteryLevel == Integer.parseInt(lowLimit!!)) {
                val notificationIntent = Intent(applicationContext, MainActivity::class.java)
                val eggId = applicationContext.getString(R.string.egg_notification_channel_id)

                // BatteryWorker uses the same channel ID and creates it with high importance. The
                // first creation decides the importance, because recreating an existing channel
                // does not change it.
                val mChannel = NotificationChannel(
                    eggId,
                    applicationContext.getString(
                        R.string.egg_notification_channel_id
                    ),
                    NotificationManager.IMPORTANCE_LOW,

                    )
                val contentIntent = PendingIntent.getActivity(
                    applicationContext,
                    14,
                    notificationIntent,
                    0
                )

                val notification: Notification = NotificationCompat.Builder(
                    applicationContext,
                    eggId
                )
                    .setContentText("Your Mobile Batter is Low")
                    .setContentTitle(" Battery: $batteryLevel")
                    .setContentIntent(contentIntent)
                    .addAction(
                        android.R.drawable.ic_lock_idle_low_battery, "PlugIn Your Charger",
                        contentIntent
                    )
                    .setChannelId(eggId)
                    .setSmallIcon(android.R.drawable.ic_lock_idle_low_battery)
                    .build()

                val mNotificationManager =
                    appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                mNotificationManager.createNotificationChannel(mChannel)
                val NOTIFY_ID = 110013
                mNotificationManager.notify(NOTIFY_ID, notification)
                val handler = Handler(Looper.getMainLooper())
                // The cancel uses the same ID given to notify. While the level stays at the limit,
                // each pass reposts the notification and queues another cancel.
                handler.postDelayed({ mNotificationManager.cancel(NOTIFY_ID) }, 5000)
            }
        }

    }

    init {
        appContext = context
    }

    override fun doWork(): ListenableWorker.Result {
        showCustomLowNotification()
        return ListenableWorker.Result.success()
    }


}
