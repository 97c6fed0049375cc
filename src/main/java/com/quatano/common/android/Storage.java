package com.quatano.common.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own values, kept as StorageBridge keeps the page's data: each key in a preferences
 * file named after it, so both see one store.
 */
public final class Storage {

    private static volatile Storage instance;

    private Storage() {
    }

    public static Storage getInstance() {
        // The instance is volatile and checked twice, so at most one Storage is built, and a
        // thread never sees one half-made.
        if (instance == null) {
            synchronized (Storage.class) {
                if (instance == null) {
                    instance = new Storage();
                }
            }
        }
        return instance;
    }

    public String getStringItem(String key) {
        // An unset key reads as "", the same as a key set to "".
        return getPreferences(key).getString(key, "");
    }

    public void setItem(String key, String value) {
        getPreferences(key).edit().putString(key, value).apply();
    }

    /**
     * Each key gets its own preferences file, named after the key itself.
     */
    private SharedPreferences getPreferences(String key) {
        return MekBaseActivity.getMekContext().getSharedPreferences(key, Context.MODE_PRIVATE);
    }
}
