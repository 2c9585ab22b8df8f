/*
 * Reads and writes typed values in the app's default SharedPreferences, fetching them from the
 * given context on every call. Setters return the result of commit, which writes synchronously. A
 * null context makes getters return fixed fallbacks (false, "", 0, or null for arrays) and setters
 * return false without writing. Arrays are stored as one string built by setArray and read back by
 * getArray.
 */
package com.fentevia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UPreferences {

    public static void clear(Context context) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Removes every key in the default preferences file, including keys written by other code
        // that uses it.
        editor.clear();
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null) {
            // The fallback here is always false, even when defValue is true.
            return false;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(key, defValue);
    }

    public static boolean setBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return false;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putBoolean(key, value);

        return editor.commit();
    }

    public static String getString(Context context, String key) {
        if (context == null) {
            return "";
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields "" rather than null.
        return pref.getString(key, "");
    }

    public static boolean setString(Context context, String key, String value) {
        if (context == null) {
            return false;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putString(key, value);

        return editor.commit();
    }

    public static float getFloat(Context context, String key) {
        if (context == null) {
            return 0f;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        return pref.getFloat(key, 0f);
    }

    public static boolean setFloat(Context context, String key, float value) {
        if (context == null) {
            return false;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putFloat(key, value);

        return editor.commit();
    }

    public static int getInt(Context context, String key) {
        if (context == null) {
            return 0;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        return pref.getInt(key, 0);
    }

    public static boolean setInt(Context context, String key, int value) {
        if (context == null) {
            return false;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putInt(key, value);

        return editor.commit();
    }

    public static long getLong(Context context, String key) {
        if (context == null) {
            return 0;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        return pref.getLong(key, 0L);
    }

    public static boolean setLong(Context context, String key, long value) {
        if (context == null) {
            return false;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putLong(key, value);

        return editor.commit();
    }

    public static boolean setArray(Context context, String key, String[] array) {

        if (context == null) {
            return false;
        }

        String data = "";
        // array must not be null, or reading array.length throws. Each element is followed by the
        // token, so {"a","b"} becomes "a|?|?|b|?|?|".
        for (int i = 0; i < array.length; i++) {
            data += array[i] + "|?|?|";
        }

        return setString(context, key, data);
    }

    public static String[] getArray(Context context, String key) {
        if (context == null) {
            return null;
        }
        String data = getString(context, key);

        // split drops trailing empty strings, so "a|?|?|b|?|?|" gives {"a","b"}. A missing key or
        // a stored empty array reads as "", which splits into {""}, an array holding one empty
        // string.
        return data.split("\\|\\?\\|\\?\\|");
    }


}
