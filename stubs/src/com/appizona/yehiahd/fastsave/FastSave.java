package com.appizona.yehiahd.fastsave;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FastSave library (not served by any registry): the key-value store the app
 * calls, kept in SharedPreferences, with object lists stored as Gson JSON.
 */
public class FastSave {
    private static FastSave instance;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private FastSave(Context context) {
        preferences = context.getSharedPreferences("FastSave", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new FastSave(context.getApplicationContext());
    }

    public static FastSave getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FastSave.init(context) was not called");
        }
        return instance;
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public <T> void saveObjectsList(String key, List<T> objects) {
        saveString(key, gson.toJson(objects));
    }

    /** Returns null when nothing is stored under the key. */
    public <T> List<T> getObjectsList(String key, Class<T> classOfT) {
        String json = getString(key, null);
        if (json == null) return null;
        List<T> objects = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            objects.add(gson.fromJson(element, classOfT));
        }
        return objects;
    }
}
