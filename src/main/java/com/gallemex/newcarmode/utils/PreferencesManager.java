package com.gallemex.newcarmode.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences utils manager.
 */
public class PreferencesManager
{
    //region Methods
    /**
     * Sets the specified preference with a string value.
     * @param context Current context.
     * @param preferenceName The preference name.
     * @param key The preference name under the preference group.
     * @param value The preference value.
     */
    public static void setString(Context context, String preferenceName, String key, String value) {
        // Each call opens the private preferences file named preferenceName and reads or writes
        // the given key in it.
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit() writes to disk synchronously on the calling thread. Its boolean result is
        // ignored, so a failed write goes unreported.
        editor.commit();
    }

    /**
     * Sets the specified preference with a boolean value.
     * @param context Current context.
     * @param preferenceName The preference name.
     * @param key The preference name under the preference group.
     * @param value The preference value.
     */
    public static void setBoolean(Context context, String preferenceName, String key, Boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // value is a Boolean; null is unboxed and throws NullPointerException.
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Sets the specified preference with a int value.
     * @param context Current context.
     * @param preferenceName The preference name.
     * @param key The preference name under the preference group.
     * @param value The preference value.
     */
    public static void setInt(Context context, String preferenceName, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Sets the specified preference with a float value.
     * @param context Current context.
     * @param preferenceName The preference name.
     * @param key The preference name under the preference group.
     * @param value The preference value.
     */
    public static void setFloat(Context context, String preferenceName, String key, float value) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * Returns the specified preference's value if exists, the specified default value otherwise.
     * @param context Current context.
     * @param preferenceName The preference name.
     * @param key The preference name under the preference group.
     * @param defaultValue The default value for the preference to return if there is no any.
     * @return String containing the preference's or the default value specified.
     */
    public static String getString(Context context, String preferenceName, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // defaultValue is returned only when the key is absent. A key stored with another type
        // makes SharedPreferences throw ClassCastException.
        return preferences.getString(key, defaultValue);
    }

    /**
     * Returns the specified preference's value if exists, the specified default value otherwise.
     * @param context Current context.
     * @param preferenceName The preference name.
     * @param key The preference name under the preference group.
     * @param defaultValue The default value for the preference to return if there is no any.
     * @return Boolean containing the preference's or the default value specified.
     */
    public static Boolean getBoolean(Context context, String preferenceName, String key, Boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // A null defaultValue is unboxed and throws NullPointerException.
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Returns the specified preference's value if exists, the specified default value otherwise.
     * @param context Current context.
     * @param preferenceName The preference name.
     * @param key The preference name under the preference group.
     * @param defaultValue The default value for the preference to return if there is no any.
     * @return Int containing the preference's or the default value specified.
     */
    public static int getInt(Context context, String preferenceName, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // A key written with setFloat and read here throws ClassCastException rather than
        // returning defaultValue.
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Returns the specified preference's value if exists, the specified default value otherwise.
     * @param context Current context.
     * @param preferenceName The preference name.
     * @param key The preference name under the preference group.
     * @param defaultValue The default value for the preference to return if there is no any.
     * @return Float containing the preference's or the default value specified.
     */
    public static float getFloat(Context context, String preferenceName, String key, float defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return preferences.getFloat(key, defaultValue);
    }

    /**
     * Clears all set preferences.
     * @param context Current context.
     * @param preferenceName The preference name.
     */
    public static void clear(Context context, String preferenceName) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Removes every key in the file named preferenceName, not a single entry.
        editor.clear();
        editor.commit();
    }
    //endregion Methods
}
