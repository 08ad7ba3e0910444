/*
 * Wraps one app-private preferences file with typed getters and setters, overloaded on the type of
 * the default or the value.
 */
package com.ls2022.oldphotos.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写, 一个文件
 */
public class SharedPreferencesSettings {

    private static final String PREFERENCE_NAME = "oldphotos_settings";
    private SharedPreferences settings;

    public SharedPreferencesSettings(Context context) {
        // MODE_PRIVATE makes the file readable only by this app.
        settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getPreferenceValue(String key, String defaultValue) {
        // A key stored under a different type makes the getter throw ClassCastException instead of
        // returning the default.
        return settings.getString(key, defaultValue);
    }

    public boolean getPreferenceValue(String key, boolean defaultValue) {
        return settings.getBoolean(key, defaultValue);
    }

    public int getPreferenceValue(String key, int defaultValue) {
        return settings.getInt(key, defaultValue);
    }

    public void setPreferenceValue(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read straight
        // afterwards already sees the new value.
        settings.edit().putString(key, value).apply();
    }

    public void setPreferenceValue(String key, boolean value) {
        settings.edit().putBoolean(key, value).apply();
    }

    public void setPreferenceValue(String key, int value) {
        settings.edit().putInt(key, value).apply();
    }
}
