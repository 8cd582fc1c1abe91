/* Stand-in for the Google Mobile Ads SDK (not served by any registry): no ad ever fills. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The failure reaches the listener set by the time it is delivered, as with the SDK. */
    public void loadAd(AdRequest request) {
        LoadAdError.postNoFill(error -> {
            if (listener != null) listener.onAdFailedToLoad(error);
        });
    }
}
