/*
 * Runs once per process before any screen. It records itself for getInstance and initializes
 * FastSave, through which the app's saved settings are read, then initializes ads and starts
 * loading them. The static strings name the FastSave entries, and selected_lang_pos is shared
 * mutable state read by LanguageActivity.
 */
package com.calravo.voicecameratranslator.share;

import android.app.Activity;
import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.MobileAds;
import com.calravo.voicecameratranslator.utils.ad.AdManager;

/**
 * Sets up storage and ads at start, and holds the keys under which the app's settings are saved.
 */
public class MyApplication extends Application {
    public static final String FIRST_LANG_CODE = "first_lang_code";
    public static final String SEC_LANG_CODE = "sec_lang_code";
    public static final String IS_LISTEN_TEXT = "is_listen_text";
    public static final String LAST_VERSION = "last_version";
    public static final String PREMIUM_USER = "premium_user";
    public static final String CLICK_BURGER_BUTTON_CLICK = "click_burger_button_click";
    public static final String RECENT_LANG_ITEMS = "recent_lang_items";
    public static final String APP_LANGUAGE = "app_language";

    /** Which side LanguageActivity picks for: 1 the first language, 2 the second. */
    public static int selected_lang_pos = 1;

    /**
     * Null until onCreate runs.
     */
    private static MyApplication instance;

    public boolean isRewardedAdShowed = false;
    public boolean isRewardedAdViewed = false;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must come before any FastSave call, such as those in LocaleHelper and LanguageActivity.
        FastSave.init(this);
        MobileAds.initialize(this);
        AdManager.instance.loadAds(this);
    }

    public void checkAndShowAd(Activity activity) {
        AdManager.instance.interstitial.showAd(activity, null);
    }
}
