/*
 * Reads a string from the default shared preferences; a key that is absent yields an empty string.
 */
package com.lorvimex.lorvimex;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPreference {
    public String getValue(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
