/*
 * Binds one checkbox to the charging_time_key preference and one row to the notification settings
 * screen.
 */
package torladex.Ampere.meter.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import zaka.com.amperemeter.R;

/**
 * Settings: whether the Info page shows the charge-time dialog (charging_time_key 0 shows it, 5
 * not), and the way to the notification settings.
 */
public class setting extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        SharedPreferences prefs = getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
        CheckBox chargingTimeBox = findViewById(R.id.charging_time_check);
        // A missing key defaults to 5, so the box starts unchecked. Any stored value other than 0
        // also reads as unchecked.
        chargingTimeBox.setChecked(prefs.getInt("charging_time_key", 5) == 0);
        // The listener is attached after setChecked, so loading the stored state does not write it
        // back. After that, each toggle writes 0 or 5 at once.
        chargingTimeBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                prefs.edit().putInt("charging_time_key", isChecked ? 0 : 5).apply());
        findViewById(R.id.notification_setting).setOnClickListener(v ->
                startActivity(new Intent(this, NotificationSettings.class)));
    }
}
