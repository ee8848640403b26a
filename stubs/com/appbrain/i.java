/*
 * Stand-in for AppBrain's interstitial builder (no AppBrain SDK is served here), with the members as
 * the app calls them: f() makes one, j() sets the ad id, n() the callback run once a shown ad is done,
 * i() preloads and p() shows. There is no ad network, so preloading and showing find no ad; each says
 * so in the log.
 */
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class i {
    static final String TAG = "AppBrain";
    private b_2 adId;
    private Runnable onDone;

    public static i f() {
        return new i();
    }

    public i j(b_2 adId) {
        this.adId = adId;
        return this;
    }

    public i n(Runnable onDone) {
        this.onDone = onDone;
        return this;
    }

    public void i(Context context) {
        Log.i(TAG, "preload " + adId + ": no ad");
    }

    /** @return whether an ad was shown; never, so onDone is not run */
    public boolean p(Context context) {
        Log.i(TAG, "show " + adId + ": no ad");
        return false;
    }
}
