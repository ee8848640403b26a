package torladex.Ampere.meter.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import zaka.com.amperemeter.R;

/**
 * Tells what the battery alerts do and opens AlertSettings. Opened with "setting" = true it closes
 * behind AlertSettings, so back returns to the pager.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.open_alert_settings).setOnClickListener(v -> {
            startActivity(new Intent(this, AlertSettings.class));
            if (getIntent().getBooleanExtra("setting", false)) {
                finish();
            }
        });
    }
}
