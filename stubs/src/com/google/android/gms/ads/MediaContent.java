package com.google.android.gms.ads;

/* Stand-in for the Google Mobile Ads SDK (not served by any registry): no ad ever fills. */
public interface MediaContent {
}
