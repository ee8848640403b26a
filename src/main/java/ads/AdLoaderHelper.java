package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import helpers.NativeTemplateStyle;
import torladex.Ampere.meter.Activity.TemplateView;
import zaka.com.amperemeter.R;

/**
 * Loads one screen's ads: an interstitial kept for the back press, and a native ad shown in the
 * screen's TemplateView.
 */
public class AdLoaderHelper {
    private final Context context;
    private final Activity activity;
    private InterstitialAd interstitialAd;

    public AdLoaderHelper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void loadInterstitialAd(String id) {
        InterstitialAd.load(context, id, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });
    }

    /**
     * The ad goes into the activity's R.id.my_template; the template is hidden when none loads.
     */
    public void loadNativeAd(String id) {
        TemplateView template = activity.findViewById(R.id.my_template);
        new AdLoader.Builder(context, id)
                .forNativeAd(ad -> {
                    template.setStyles(new NativeTemplateStyle.Builder().build());
                    template.setNativeAd(ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        template.setVisibility(View.GONE);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the kept interstitial and finishes the activity once it is closed, or finishes the
     * activity at once when none is kept.
     */
    public void handleBackPress() {
        if (interstitialAd == null) {
            activity.finish();
            return;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                activity.finish();
            }
        });
        interstitialAd.show(activity);
    }
}
