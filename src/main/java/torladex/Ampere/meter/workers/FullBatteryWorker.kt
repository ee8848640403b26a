/*
 * Raises an "UnPlug Your Charger" notification whenever the battery reads exactly 100 percent.
 * doWork runs showFullBatteryNotification, which re-reads the sticky ACTION_BATTERY_CHANGED intent
 * on every pass and converts level and scale to a whole percentage. On a full reading it registers
 * a low-importance channel, posts the notification and schedules its cancellation on the main
 * thread five seconds later. Because the check repeats, a battery that stays full has the
 * notification reposted and a fresh cancel queued on each pass.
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

class FullBatteryWorker(context: Context, parameters: WorkerParameters) :
    Worker(context, parameters) {
    private val appContext: Context
    private fun showFullBatteryNotification() {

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
                // Truncating division means 100 needs level to equal scale: level 99 with scale
                // 100 gives 99, and 199 of 200 also gives 99.
                level * 100 / scale
            } ?: 100.0f) as Int

            if (batteryLevel == 100) {
                val notificationIntent = Intent(applicationContext, MainActivity::class.java)
                val fullId = applicationContext.getString(R.string.full_notification_channel_id)

                // CustomFullBatteryWorker uses the same channel ID and name; the first creation
                // fixes the channel's importance.
                val mChannel = NotificationChannel(
                    fullId,
                    applicationContext.getString(
                        R.string.full_notification_channel_id
                    ),

                    NotificationManager.IMPORTANCE_LOW,


                    )

                // BatteryHighTempWorker also uses request code 1 with a plain MainActivity intent,
                // so PendingIntent matching gives both workers the same pending intent.
                val contentIntent = PendingIntent.getActivity(
                    applicationContext,
                    1,
                    notificationIntent,
                    0
                )

                val notification: Notification = NotificationCompat.Builder(
                    applicationContext,
                    fullId
                )
                    .setContentText("Your Mobile Batter is Full")
                    .setContentTitle(" Battery: $batteryLevel")
                    .setContentIntent(contentIntent)
                    .addAction(
                        android.R.drawable.ic_lock_idle_low_battery, "UnPlug Your Charger",
                        contentIntent
                    )
                    .setChannelId(fullId)
                    .setSmallIcon(android.R.drawable.ic_lock_idle_low_battery)
                    .build()

                val mNotificationManager =
                    appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                mNotificationManager.createNotificationChannel(mChannel)
                val NOTIFY_ID = 11565613
                mNotificationManager.notify(NOTIFY_ID, notification)
                val handler = Handler(Looper.getMainLooper())
                // The cancel uses the same ID passed to notify, so it removes only this
                // notification, five seconds after posting.
                handler.postDelayed({ mNotificationManager.cancel(NOTIFY_ID) }, 5000)
            }
        }

    }

    init {
        appContext = context
    }

    override fun doWork(): ListenableWorker.Result {
        showFullBatteryNotification()
        return ListenableWorker.Result.success()
    }


}
