/*
 * Stores the chosen language code with FastSave under APP_LANGUAGE. It applies the code by setting
 * the default locale and updating a screen's resource configuration. onCreate must run before
 * setContentView, as in LanguageActivity, or the views inflate in the previous language.
 */
package com.calravo.voicecameratranslator.share;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.appizona.yehiahd.fastsave.FastSave;

import java.util.Locale;

/**
 * Applies the interface language chosen in ChangeLanguageActivity to a screen's resources.
 */
public class LocaleHelper {
    /** Applies the saved language, if any, before the screen inflates its views. */
    public static void onCreate(Context context) {
        // When nothing is saved, the system language stays in use.
        String language = FastSave.getInstance().getString(MyApplication.APP_LANGUAGE, null);
        if (language != null) {
            apply(context, language);
        }
    }

    /** Keeps the language for later screens and applies it to this one. */
    public static void setLocale(Context context, String language) {
        FastSave.getInstance().saveString(MyApplication.APP_LANGUAGE, language);
        apply(context, language);
    }

    private static void apply(Context context, String language) {
        Locale locale = new Locale(language);
        // Also changes the process-wide default, so later Locale.getDefault() calls, such as
        // LanguageAdapter's filtering, use the chosen language too.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
