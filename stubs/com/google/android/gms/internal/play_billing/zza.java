/* Stand-in for the billing library's internal logger, as billing.TimeoutCanceller calls it. */
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public final class zza {
    private zza() {
    }

    public static void zzk(String tag, String message) {
        Log.w(tag, message);
    }
}
