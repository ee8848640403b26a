/* Stand-in for Google Mobile Ads (no ad network here): every load ends in the failure callback, "no fill". */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
