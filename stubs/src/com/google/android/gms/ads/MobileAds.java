package com.google.android.gms.ads;

import android.content.Context;

/* Stand-in for the Google Mobile Ads SDK (not served by any registry): no ad ever fills. */
public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
