/*
 * Builds its whole screen in code: a single TextView with the app name followed by the installed
 * version name.
 */
package torladex.Ampere.meter.Activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import zaka.com.amperemeter.R;

/**
 * The app's name and version.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails the text becomes the app name followed by a trailing
            // space.
            version = "";
        }
        about.setText(getString(R.string.app_name) + " " + version);
        setContentView(about);
    }
}
