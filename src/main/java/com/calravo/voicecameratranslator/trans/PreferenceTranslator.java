/*
 * Wraps the private "translator" preferences file with typed getters and setters. Writes use
 * apply, so they are saved in the background while later reads see them at once.
 */
package com.calravo.voicecameratranslator.trans;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The translator's own settings: the translation direction (0 first to second language, 1 the
 * other way), whether Enter translates, and how many times the translator was opened. Kept in
 * SharedPreferences, which the framework caches, so an instance is cheap.
 */
public class PreferenceTranslator {
    private final SharedPreferences preferences;

    private PreferenceTranslator(Context context) {
        preferences = context.getSharedPreferences("translator", Context.MODE_PRIVATE);
    }

    public static PreferenceTranslator getInstance(Context context) {
        return new PreferenceTranslator(context);
    }

    public int getLangSide() {
        // Defaults to 0, first to second language, when nothing is stored.
        return preferences.getInt("lang_side", 0);
    }

    public void setLangSide(int side) {
        preferences.edit().putInt("lang_side", side).apply();
    }

    public boolean isEnterToTranslate() {
        // Defaults to true when nothing is stored.
        return preferences.getBoolean("enter_to_translate", true);
    }

    public void registerLaunch() {
        // Reads the count, adds one and writes it back; the count starts from 0, so the first
        // launch stores 1.
        preferences.edit().putInt("launches", preferences.getInt("launches", 0) + 1).apply();
    }
}
