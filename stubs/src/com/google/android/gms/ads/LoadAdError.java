package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/* Stand-in for the Google Mobile Ads SDK (not served by any registry): no ad ever fills. */
public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** Answers a load as the SDK does when no ad fills: later, on the main thread. */
    public static void postNoFill(java.util.function.Consumer<LoadAdError> onAdFailedToLoad) {
        new Handler(Looper.getMainLooper()).post(() -> onAdFailedToLoad.accept(
                new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads")));
    }
}
