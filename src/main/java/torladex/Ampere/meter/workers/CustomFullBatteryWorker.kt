/*
 * Alerts when the battery reaches a user-chosen full level read from
 * AlertSettings.fullBatteryLimit. doWork calls showCustomFullNotification, which repeatedly reads
 * the sticky ACTION_BATTERY_CHANGED intent, converts level and scale to a whole percentage and
 * compares the result with the parsed limit. On a match it registers a low-importance channel
 * named after its own ID and posts a notification that carries the default notification sound. It
 * then posts a cancel for that notification to the main thread five seconds later. The limit is
 * read again on every pass, so a change in AlertSettings applies from the next check.
 */
package torladex.Ampere.meter.workers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.RingtoneManager
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import torladex.Ampere.meter.Activity.AlertSettings
import torladex.Ampere.meter.newLayout.MainActivity
import zaka.com.amperemeter.R

class CustomFullBatteryWorker(context: Context, parameters: WorkerParameters) :
    Worker(context, parameters) {
    private val appContext: Context


    private fun showCustomFullNotification() {

        val mNotificationManager =
            appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Polls the sticky battery broadcast without end
        while (true) {
            val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            val batteryStatus = appContext.registerReceiver(null, ifilter)
            val batteryLevel = (batteryStatus?.let {
                val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = it.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // Worked example: level 85 with scale 100 gives 85, which matches a stored limit
                // of "85".
                level * 100 / scale
            } ?: 100.0f) as Int

            var fullLimit = AlertSettings.fullBatteryLimit
            // The limit is a nullable string. A null value throws at !!, and text that is not an
            // integer makes parseInt throw NumberFormatException. A limit of "100" matches only a
            // full 100 percent reading.
            if (batteryLevel == Integer.parseInt(fullLimit!!)) {
                val notificationIntent = Intent(applicationContext, MainActivity::class.java)
                val fullId = applicationContext.getString(R.string.full_notification_channel_id)

                val mChannel = NotificationChannel(
                    fullId,
                    applicationContext.getString(
                        R.string.full_notification_channel_id,


                    ),

                    NotificationManager.IMPORTANCE_LOW,

                )

                // The default notification tone from RingtoneManager, attached to the builder
                // below.
                val soundUri =
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val contentIntent = PendingIntent.getActivity(
                    applicationContext,
                    12,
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

                    .setSound(soundUri)
                    .addAction(
                        android.R.drawable.ic_lock_idle_low_battery, "UnPlug Your Charger",
                        contentIntent
                    )
                    .setChannelId(fullId)

                    .setSmallIcon(android.R.drawable.ic_lock_idle_low_battery)
                    .build()


                val mNotificationManager =
                    appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // FullBatteryWorker uses the same channel ID; if the channel already exists, this
                // call keeps its existing importance.
                mNotificationManager.createNotificationChannel(mChannel)
                val NOTIFY_ID = 11898913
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


        showCustomFullNotification()
        Toast.makeText(appContext, "WORKER", Toast.LENGTH_SHORT).show()
        return ListenableWorker.Result.success()
    }
}
