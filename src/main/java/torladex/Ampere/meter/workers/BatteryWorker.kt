/*
 * Watches the battery charge and raises a "Charge Your Mobile" reminder whenever the level reads
 * exactly 15 percent. doWork hands control to showChargeReminder, which on each pass reads the
 * sticky ACTION_BATTERY_CHANGED intent and turns its level and scale into a whole percentage. On a
 * match it registers a high-importance channel, posts the notification and queues its cancellation
 * five seconds later on the main thread. Each pass repeats the whole check, so while the level
 * stays at 15 the notification is reposted and another cancel is queued every time.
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
import torladex.Ampere.meter.newLayout.MainActivity
import zaka.com.amperemeter.R

class BatteryWorker(context: Context, parameters: WorkerParameters) :
    Worker(context, parameters) {
    private val appContext: Context
    private fun showChargeReminder() {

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
                // The percentage uses integer division and truncates: level 29 with scale 200
                // gives 2900 / 200 = 14.
                level * 100 / scale
            } ?: 100.0f) as Int

            var batteryLow = 15
            // This is an equality test, not below-or-equal: readings of 16 and 14 both skip, and
            // only 15 notifies.
            if (batteryLevel == batteryLow) {
                val notificationIntent = Intent(applicationContext, MainActivity::class.java)
                val eggId = applicationContext.getString(R.string.egg_notification_channel_id)
                val mChannel = NotificationChannel(
                    eggId,
                    "name",
                    NotificationManager.IMPORTANCE_HIGH
                )
                val contentIntent = PendingIntent.getActivity(
                    applicationContext,
                    13,
                    notificationIntent,
                    0
                )
                val notification: Notification = NotificationCompat.Builder(
                    applicationContext,
                    eggId
                )
                    .setContentText("Charge Your Mobile")
                    .setContentTitle(" Battery: $batteryLevel")
                    .setAutoCancel(true)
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
                // CustomLowBatteryWorker uses the same channel ID and creates it with low
                // importance. Whichever worker registers the channel first fixes its importance,
                // because later calls with an existing ID do not change it.
                mNotificationManager.createNotificationChannel(mChannel)
                val NOTIFY_ID = 11223
                mNotificationManager.notify(NOTIFY_ID, notification)
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({ mNotificationManager.cancel(NOTIFY_ID) }, 5000)
            }
        }
    }

    init {
        appContext = context
    }

    override fun doWork(): ListenableWorker.Result {
        showChargeReminder()
        return ListenableWorker.Result.success()
    }
}
