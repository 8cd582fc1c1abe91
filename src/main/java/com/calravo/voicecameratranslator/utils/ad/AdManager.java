/*
 * Keeps the premium flag in FastSave and holds at most one loaded interstitial and one loaded
 * rewarded ad. Each ad is loaded in the background and kept until a showAd takes it. After an ad
 * is shown or fails to show, both kinds are loaded again so the next call has one ready. The
 * shared closing callback turns the end of an ad into the AdCallback answer, and a one-element
 * array carries whether the ad counts as completed.
 */
package com.calravo.voicecameratranslator.utils.ad;

import android.app.Activity;
import android.content.Context;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.share.MyApplication;

/**
 * The premium state and the full-screen ads. Ads are shown only to users without premium, and
 * every showAd answers its callback (which may be null): premium users pass at once with true,
 * a missing ad answers false, a shown ad answers when it is closed.
 */
public class AdManager {
    /**
     * One shared instance, so every screen sees the same loaded ads and the same premium flag.
     */
    public static final AdManager instance = new AdManager();

    public interface AdCallback {
        void onComplete(boolean completed);
    }

    public final Interstitial interstitial = new Interstitial();
    public final Rewarded rewarded = new Rewarded();

    public boolean isPremium() {
        // Read under PREMIUM_USER; a user who was never marked counts as not premium.
        return FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER, false);
    }

    public void setIsPremium(boolean premium) {
        FastSave.getInstance().saveBoolean(MyApplication.PREMIUM_USER, premium);
    }

    public boolean isAdAvailable() {
        // Means ads may be shown, not that one is loaded; that check is ad != null in each showAd.
        return !isPremium();
    }

    public void loadAds(Context context) {
        interstitial.load(context);
        rewarded.load(context);
    }

    /** Answers a showAd call that shows nothing: true for premium users, else false, and loads ads again. */
    private void answerWithoutAd(Context context, AdCallback callback) {
        // Loading is skipped for premium users; each load returns at once if its ad is already
        // held.
        if (!isPremium()) loadAds(context);
        // On the showAd paths this answers true only for premium users, since no ad was shown.
        if (callback != null) callback.onComplete(isPremium());
    }

    /**
     * completed is an array so that the reward listener in Rewarded can set it after this callback
     * is built; it is read only when the ad is dismissed.
     */
    private FullScreenContentCallback closing(Activity activity, AdCallback callback, boolean[] completed) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Both the dismiss and the failure paths reload, because showAd cleared the held
                // ad before showing it.
                loadAds(activity);
                if (callback != null) callback.onComplete(completed[0]);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                loadAds(activity);
                if (callback != null) callback.onComplete(false);
            }
        };
    }

    public class Interstitial {
        private InterstitialAd ad;

        void load(Context context) {
            // While an ad is held, no new request is made.
            if (ad != null) return;
            InterstitialAd.load(context, context.getString(R.string.interstitial_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd loaded) {
                    // Only a successful load stores an ad; after a failed load, ad stays null and
                    // showAd answers false until a later load succeeds.
                    ad = loaded;
                }
            });
        }

        public void showAd(Activity activity, AdCallback callback) {
            if (isPremium() || ad == null) {
                answerWithoutAd(activity, callback);
                return;
            }
            // The ad is taken out before it is shown, so it is shown once and a second showAd in
            // the meantime answers without an ad.
            InterstitialAd shown = ad;
            ad = null;
            // An interstitial counts as completed as soon as it is dismissed, so the flag starts
            // true.
            shown.setFullScreenContentCallback(closing(activity, callback, new boolean[]{true}));
            shown.show(activity);
        }
    }

    /** A rewarded ad completes only when the user has earned its reward. */
    public class Rewarded {
        private RewardedAd ad;

        void load(Context context) {
            if (ad != null) return;
            RewardedAd.load(context, context.getString(R.string.rewarded_id), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd loaded) {
                    ad = loaded;
                }
            });
        }

        public void showAd(Activity activity, AdCallback callback) {
            if (isPremium() || ad == null) {
                answerWithoutAd(activity, callback);
                return;
            }
            RewardedAd shown = ad;
            ad = null;
            // Starts false and is set only by the reward listener. An ad dismissed before the
            // reward is earned leaves it false, so onComplete(false) follows.
            boolean[] earned = {false};
            shown.setFullScreenContentCallback(closing(activity, callback, earned));
            // Set before show is called, so the flag is set even if showing then fails.
            MyApplication.getInstance().isRewardedAdShowed = true;
            shown.show(activity, reward -> {
                earned[0] = true;
                MyApplication.getInstance().isRewardedAdViewed = true;
            });
        }
    }
}
