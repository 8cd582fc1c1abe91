/*
 * Puts ad-related taps behind premium: a premium user passes straight through, and anyone else is
 * sent to the premium screen through a static launcher.
 */
package com.calravo.voicecameratranslator.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.calravo.voicecameratranslator.ui.activities.PremiumActivity;
import com.calravo.voicecameratranslator.utils.ad.AdManager;

/**
 * The no-ads switch: premium users have no ads; anyone else is offered the premium screen through
 * the launcher the calling screen sets.
 */
public class AdsHelper {
    /**
     * Has to be registered by the current screen before onClickAds runs for a user without
     * premium; being static, it holds whichever screen set it last.
     */
    public static ActivityResultLauncher<Intent> premiumLauncher;

    /** True for premium users; otherwise opens the premium screen and answers false. */
    public static boolean onClickAds(Activity activity) {
        if (AdManager.instance.isPremium()) return true;
        premiumLauncher.launch(new Intent(activity, PremiumActivity.class));
        return false;
    }
}
