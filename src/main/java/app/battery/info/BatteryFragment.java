/*
 * Shows the battery charge on a wave view and offers buttons that open other screens. onCreateView
 * inflates the layout, records a resume flag, and reads "ad_value" to decide whether to load a
 * native ad into the template view. It then registers a receiver for battery-changed broadcasts
 * and wires four buttons. The receiver redraws the title, caption and wave colour on each
 * broadcast. onDestroyView unregisters the receiver, so registration and removal are paired per
 * view.
 */
package app.battery.info;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import torladex.Ampere.meter.Activity.TemplateView;
import torladex.Ampere.meter.Activity.WelcomeActivity;
import torladex.Ampere.meter.Activity.setting;

import java.util.Random;

import me.itangqi.waveloadingview.WaveLoadingView;

import ads.AdLoaderHelper;

import zaka.com.amperemeter.R;

public class BatteryFragment extends Fragment {
    /**
     * alertButton is looked up separately, after the other three have their listeners set.
     */
    Button batteryButton, settingButton, rateButton, alertButton;
    WaveLoadingView waveView;
    Context context, lifecycleContext;
    int level;
    int lastLevel = 0, lastStatus = 0;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Runs on each battery-changed broadcast and reads waveView, so it must not be registered
     * before waveView is assigned.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mcontext, Intent mintent) {
            // Replaces the context field with whatever context the broadcast arrives on.
            context = mcontext;
            // The raw level extra is used directly as the percentage, so level 57 shows "57%" with
            // the wave at 57; a missing extra gives 0.
            level = mintent.getIntExtra("level", 0);
            waveView.setProgressValue(level);
            Random rnd = new Random();
            Bundle bundle = mintent.getExtras();
            // Dumps the whole extras bundle to the error log on every broadcast.
            Log.e("str", "" + bundle.toString());
            // A missing status reads as 0. Only the charging status counts as charging, so full or
            // discharging states take the non-charging branch.
            int status = bundle.getInt(BatteryManager.EXTRA_STATUS);
            boolean isCharging;
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
            waveView.setCenterTitle(level + "%");
            if (isCharging == true) {
                // At 100 while charging, the caption is cleared and the wave keeps whatever colour
                // it had before.
                if (level == 100) {
                    waveView.setBottomTitle("");
                } else {
                    // The thresholds are: 25 and below uses the first colour, 26 to 65 the second,
                    // and above 65 the third. For example, 40 gives the second colour.
                    if (level <= 25) {
                        waveView.setWaveColor(Color.parseColor("#f44336"));
                    } else if (level <= 65) {
                        waveView.setWaveColor(Color.parseColor("#e65100"));
                    } else {
                        waveView.setWaveColor(Color.parseColor("#21aa19"));
                    }
                    waveView.setBottomTitle("Charging");
                }
            } else if (isCharging == false) {
                if (level <= 25) {
                    waveView.setBottomTitle("");
                    waveView.setWaveColor(Color.parseColor("#f44336"));
                } else if (level <= 65) {
                    waveView.setBottomTitle("");
                    try {
                        waveView.setWaveColor(Color.parseColor("#e65100"));
                    } catch (NullPointerException e) {
                        return;
                    }
                } else {
                    waveView.setBottomTitle("");
                    waveView.setWaveColor(Color.parseColor("#21aa19"));
                }
            }
        }
    };
    /**
     * Created only when ads are enabled; otherwise it stays null.
     */
    AdLoaderHelper adHelper;
    Intent activityIntent;
    /**
     * False only when the stored "ad_value" is exactly 10.
     */
    boolean adsEnabled;
    /**
     * Loaded from the "Add value" preference in onCreateView.
     */
    int adCount = 0;
    /**
     * Assigned in loadNativeAd, so it stays null when ads are disabled.
     */
    private TemplateView adTemplate;
    /**
     * Never changed here, so the log in onCreateView always prints 0.
     */
    long availableMb = 0;
    /**
     * Also used as the log tag by VideoCallbacks.
     */
    String adTag = "facebook ads";
    int adValue = 0;

    /**
     * Looks up the template inside the given view, then requests one native ad with video starting
     * unmuted. The callbacks fire asynchronously after loadAd: a loaded ad is handed to the
     * template, and a failure hides the template. The view must contain my_template.
     */
    public void loadNativeAd(String id, View view) {
        adTemplate = view.findViewById(R.id.my_template);
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        AdLoader adLoader = new AdLoader.Builder(getContext(), id)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd it) {
                        adTemplate.setNativeAd(it);
                    }
                })
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(adTag, "Native Ad Failed To Load");
                        adTemplate.setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(adOptions)
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_main_more, container, false);
        waveView = rootView.findViewById(R.id.waveLoadingViewRAM);
        lifecycleContext = getActivity();
        prefs = lifecycleContext.getSharedPreferences("your_prefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Writes 1 each time the view is created; apply saves in the background.
        prefsEditor.putInt("resume_check", 1);
        prefsEditor.apply();
        // This local shadows the context field for the rest of the method.
        Context context = getContext();
        activityIntent = getActivity().getIntent();
        // The default is 5 when unset. For example, 5 enables ads and only 10 disables them.
        adValue = prefs.getInt("ad_value", 5);
        if (adValue == 10) {
            adsEnabled = false;

        } else {
            adsEnabled = true;

        }

        if (adsEnabled) {
            adHelper = new AdLoaderHelper(getContext(), getActivity());
            loadNativeAd(context.getString(R.string.admobe_native_main_more), rootView);
        }
        adCount = prefs.getInt("Add value", 0);
        Log.e("", "Available MB : " + availableMb);
        // Battery-changed is a sticky broadcast, so the receiver fires right away with the current
        // state and the wave fills without waiting for a change.
        context.registerReceiver(this.batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        batteryButton = rootView.findViewById(R.id.batteryButton);
        settingButton = rootView.findViewById(R.id.setting);
        rateButton = rootView.findViewById(R.id.rateUsBtn);
        batteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system's power usage summary; a missing handler or a null is swallowed
                // silently.
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException | NullPointerException ignored) {
                }
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any RuntimeException from the launch is swallowed.
                Intent intent = new Intent(getContext(), setting.class);
                try {
                    startActivity(intent);
                } catch (RuntimeException ignored) {
                }
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's store listing through an ACTION_VIEW intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=zaka.com.amperemeter"));
                startActivity(intent);
            }
        });
        alertButton = rootView.findViewById(R.id.alertBtn);
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "setting" extra set to true is passed to WelcomeActivity.
                Intent intent = new Intent(getContext(), WelcomeActivity.class);
                intent.putExtra("setting", true);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The receiver was registered on this context in onCreateView.
        getContext().unregisterReceiver(batteryReceiver);
        // super is called after the receiver has been removed.
        super.onDestroyView();
    }

}
