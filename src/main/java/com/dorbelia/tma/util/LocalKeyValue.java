/*
 * Thin wrapper over one named SharedPreferences store, opened once in the constructor and then
 * used only to check whether a key exists and to read strings with a fallback.
 */
package com.dorbelia.tma.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalKeyValue {
    private SharedPreferences preferences;

    public LocalKeyValue(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * Returns defValue when the key is absent; if a non-string value is stored under the key, the
     * platform throws ClassCastException instead.
     */
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
