/*
 * Reads alert thresholds from the app's shared preferences and three flags from the work input
 * data, then registers a battery-changed receiver on the application context and reports success
 * at once. Three notify methods each take a battery-status intent, derive a percentage or
 * temperature, compare it with the matching threshold, and post a notification that opens the
 * splash activity. The thresholds are fields set in doWork, so the notify methods compare against
 * zero if they run before it. All three alerts use notification id 1, so a newer alert replaces
 * whichever one is showing.
 */
package torladex.Ampere.meter.Activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import zaka.com.amperemeter.R;

/**
 * Worker that registers a battery receiver and posts notifications for full battery,
 * low battery and high temperature based on the thresholds stored in the preferences.
 */
public class AlertServicesJob extends Worker {
    /**
     * Battery percentage at or above which the full alert fires; set from preferences in doWork,
     * default 100.
     */
    int fullBatteryValue;
    /**
     * Percentage strictly below which the low alert fires; default 15.
     */
    int lowBatteryValue;
    /**
     * Whole-degree temperature at or above which the temperature alert fires; default 60.
     */
    int highTempValue;
    SharedPreferences preferences;
    /**
     * Read from the work input data in doWork, defaulting to 3 when the key is absent.
     */
    int highBatteryFlag;
    int lowBatteryFlag;
    int highTempBatteryFlag;
    /**
     * A value of 1 blocks the low-battery notify call, although the channel and builder are still
     * prepared.
     */
    int suppressLowAlert;
    /**
     * One receiver per worker instance, built with a reference to this worker; doWork registers
     * this same object.
     */
    private final BroadcastReceiver batteryReceiver = new BatteryReceiver(this);


    public AlertServicesJob(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }


    final void notifyFullBattery(Intent batteryStatus) {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Scales the raw level to a rounded percentage, e.g. level 37 of scale 50 gives 3700.0/50
        // = 74. If both extras are missing, -1/-1 gives 100.
        int batteryPercentage=(int) Math.round((level*100.0)/scale);
        Log.d("MySerive12","current battery level: "+batteryPercentage );

        // With the default threshold of 100 this fires only at a full reading; a lower stored
        // value makes it fire earlier.
        if (batteryPercentage>=fullBatteryValue){
            NotificationManager mNotifyManager= (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O on; older versions use the builder's own sound
            // and colour. Re-creating a channel with an existing id does not reset its lights or
            // vibration settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel("full_battery", "Full Battery Notification", importance);

                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500});
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                mNotifyManager.createNotificationChannel(mChannel);

            }

            android.support.v4.app.NotificationCompat.Builder mBuilder =
                    new android.support.v4.app.NotificationCompat.Builder(getApplicationContext(), "full_battery");
            mBuilder.setSmallIcon(R.drawable.full_battery);
            mBuilder.setStyle(new android.support.v4.app.NotificationCompat.b_2());
            mBuilder.setContentTitle(getApplicationContext().getString(R.string.Alert_custom__full_level));
            mBuilder.setContentText(getApplicationContext().getString(R.string.level_text_view) + " : " + batteryPercentage + "%");
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mBuilder.setColor(getApplicationContext().getResources().getColor(R.color.colorfullbattery));

            Log.d("MySerive12", "battery fully loaded");
            Intent resultIntent = new Intent(getApplicationContext(), splash.class);
            // Request code 0 and the same target activity are shared by all three alerts, so
            // FLAG_UPDATE_CURRENT updates one shared PendingIntent instead of creating separate
            // ones.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.a(true);
            try {
                // Id 1 is shared with the other two alerts. A NullPointerException here is
                // swallowed, so the alert is simply not shown.
                mNotifyManager.notify(1, mBuilder.build());
            } catch (NullPointerException e) {

            }


        }


    }

    final void notifyHighTemperature(Intent batteryStatus) {
        // The temperature extra arrives through the extras bundle rather than getIntExtra, so
        // there is no -1 default for a missing value.
        int batteryTemp = batteryStatus.getExtras().getInt(BatteryManager.EXTRA_TEMPERATURE);

        // the reported temperature is in tenths of a degree
        batteryTemp = batteryTemp / 10;
        // Integer division truncates, so a reading of 419 becomes 41 and must reach the threshold
        // as a whole degree; 599 stays below a threshold of 60.
        if (batteryTemp >= highTempValue) {
            NotificationManager mNotifyManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Uses its own channel id, so users can mute temperature alerts separately from
                // battery-level alerts.
                NotificationChannel mChannel = new NotificationChannel("temp", "Temperature Notification", importance);

                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500});
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                mNotifyManager.createNotificationChannel(mChannel);

            }

            android.support.v4.app.NotificationCompat.Builder mBuilder =
                    new android.support.v4.app.NotificationCompat.Builder(getApplicationContext(), "temp");
            mBuilder.setSmallIcon(R.drawable.high_temp);
            mBuilder.setStyle(new android.support.v4.app.NotificationCompat.b_2());
            mBuilder.setContentTitle(getApplicationContext().getString(R.string.Alert_custom__high_temp));
            mBuilder.setContentText(getApplicationContext().getString(R.string.temperature_text_view) + " : " + batteryTemp + " ℃");
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mBuilder.setColor(getApplicationContext().getResources().getColor(R.color.colorhightempbattery));

            Log.d("MySerive12", "battery fully loaded");
            Intent resultIntent = new Intent(getApplicationContext(), splash.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.a(true);
            try {
                mNotifyManager.notify(1, mBuilder.build());
            } catch (NullPointerException e) {

            }


        }

    }

    /**
     * Same percentage derivation as the full-battery check, but the comparison below is strict.
     */
    final void notifyLowBattery(Intent batteryStatus) {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);


        int batteryPercentage=(int) Math.round((level*100.0)/scale);
        Log.d("MySerive12","current battery level: "+batteryPercentage );

        // Strictly below, so at the default of 15 a reading of 15% posts nothing and 14% posts the
        // alert.
        if (batteryPercentage<lowBatteryValue){
            NotificationManager mNotifyManager= (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel("low_battery", "Low Battery Notification", importance);

                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.setVibrationPattern(new long[]{500, 500, 500, 500, 500});
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                mNotifyManager.createNotificationChannel(mChannel);

            }

            android.support.v4.app.NotificationCompat.Builder mBuilder =
                    new android.support.v4.app.NotificationCompat.Builder(getApplicationContext(), "low_battery");
            mBuilder.setSmallIcon(R.drawable.low_battery);
            mBuilder.setStyle(new android.support.v4.app.NotificationCompat.b_2());
            mBuilder.setContentTitle(getApplicationContext().getString(R.string.Alert_custom__low_level));
            mBuilder.setContentText(getApplicationContext().getString(R.string.level_text_view) + " : " + batteryPercentage + "%");
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mBuilder.setColor(getApplicationContext().getResources().getColor(R.color.colorlowbattery));

            Log.d("MySerive12", "battery fully loaded");
            Intent resultIntent = new Intent(getApplicationContext(), splash.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.a(true);
            try {
                // This is the only alert with a suppression check; when suppressLowAlert equals 1
                // the built notification is discarded.
                if (suppressLowAlert != 1) {
                    mNotifyManager.notify(1, mBuilder.build());
                }
            } catch (NullPointerException e) {

            }


        }


    }

    /**
     * Called by WorkManager when this work is cancelled or stopped; f() runs before the superclass
     * handler.
     */
    @Override
    public void onStopped() {
        f();
        Log.d("AlertTesting", "stop sheadule work ");
        super.onStopped();
    }


    // Reads the alert thresholds and flags, then listens for battery changes.
    @SuppressWarnings("ConstantConditions")
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        // Opened on every run, so preference changes take effect the next time the work executes.
        preferences = getApplicationContext().getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
        fullBatteryValue = preferences.getInt("full_battery_value", 100);
        lowBatteryValue = preferences.getInt("low_battery_value", 15);
        highTempValue = preferences.getInt("high_temp_value", 60);
        // These three keys come from the data supplied when the work was enqueued, not from
        // preferences.
        highBatteryFlag = getInputData().getInt("highbattery_flag", 3);
        lowBatteryFlag = getInputData().getInt("lowbattery_flag", 3);
        highTempBatteryFlag = getInputData().getInt("hightempbattery_flag", 3);


        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the latest battery
        // intent to the receiver straight away as well as later changes.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        try {
            // Registered on the application context, so the receiver stays registered after doWork
            // returns; a failure is only printed and the worker still reports success.
            getApplicationContext().registerReceiver(batteryReceiver, ifilter);
        }catch (Exception e){
            e.printStackTrace();
        }

        Log.d("AlertTesting", "Start sheadule work");
         // Success is returned as soon as the receiver is registered; any alerts come later
         // through the receiver.
         return ListenableWorker.Result.success();
    }


}
