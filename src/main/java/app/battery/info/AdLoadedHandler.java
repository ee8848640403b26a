/*
 * Listener for loaded native ads that holds a MainActivity reference; its callback receives the ad
 * and does nothing with it.
 */
package app.battery.info;

import com.google.android.gms.ads.nativead.NativeAd;

import torladex.Ampere.meter.newLayout.MainActivity;

public final class AdLoadedHandler implements NativeAd.OnNativeAdLoadedListener {

    public final MainActivity activity;

    public AdLoadedHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd it) {
    }
}
