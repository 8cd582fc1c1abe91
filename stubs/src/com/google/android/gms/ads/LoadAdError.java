/* Stand-in for the Google Mobile Ads SDK (not served by any registry): no ad ever fills. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }

    /** Answers a load as the SDK does when no ad fills: later, on the main thread. */
    public static void postNoFill(java.util.function.Consumer<LoadAdError> onAdFailedToLoad) {
        new Handler(Looper.getMainLooper()).post(() -> onAdFailedToLoad.accept(new LoadAdError("No fill.")));
    }
}
