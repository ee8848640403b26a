/*
 * Posts a short-lived "High Temp" alert every time WorkManager runs this worker; no temperature is
 * read here, so whoever enqueues it decides when it fires. doWork calls showHighTempNotification,
 * which registers a low-importance channel and builds a notification whose tap and single action
 * both open MainActivity. It then posts the notification and schedules its removal on the main
 * thread five seconds later.
 */
package torladex.Ampere.meter.workers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import torladex.Ampere.meter.newLayout.MainActivity
import zaka.com.amperemeter.R

class BatteryHighTempWorker(context: Context, parameters: WorkerParameters) :
    Worker(context, parameters) {
    private val appContext: Context
    private fun showHighTempNotification() {
        val notificationIntent =
            Intent(applicationContext, MainActivity::class.java)
        val highTempId = applicationContext.getString(R.string.high_temp_notification_channel_id)
            val mChannel = NotificationChannel(highTempId, "name", NotificationManager.IMPORTANCE_LOW)
        val contentIntent =
            PendingIntent.getActivity(applicationContext, 1, notificationIntent, 0)

        val notification: Notification = NotificationCompat.Builder(applicationContext, highTempId)
            .setContentText("High Temp")
            .setContentTitle(" Danger ")
            .setContentIntent(contentIntent)
            .addAction(
                android.R.drawable.ic_lock_idle_low_battery, "Title",
                contentIntent
            )
            .setChannelId(highTempId)
            .setSmallIcon(android.R.drawable.ic_lock_idle_low_battery)
            .build()

        val mNotificationManager =
            appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is registered before notify so the notification has a channel to post to; if
        // the channel ID already exists, this call does not change its importance.
        mNotificationManager.createNotificationChannel(mChannel)
        val NOTIFY_ID = 1114
        mNotificationManager.notify(NOTIFY_ID, notification)
        // The cancel runs on the main looper instead of the worker thread, and it uses the same ID
        // passed to notify, so it removes exactly this notification.
        Handler(Looper.getMainLooper()).postDelayed({ mNotificationManager.cancel(NOTIFY_ID) }, 5000)
    }

    init {
        appContext = context
    }

    override fun doWork(): ListenableWorker.Result {
        showHighTempNotification()
        return ListenableWorker.Result.success()
    }
}
