/*
 * Stores and reads typed values in the app's default SharedPreferences for the given Context. The
 * preferences object and a single editor are created lazily on first use and then reused. Every
 * write or removal calls apply right away, so the change is visible to readers at once while the
 * disk write happens in the background.
 */
package com.telnenor.api.manra;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class AShared {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;

    public AShared(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences;
    }

    /**
     * One editor is shared by all writes; each apply commits whatever is pending on it.
     */
    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getPreferences().edit();
        }
        return editor;
    }

    public void newEntry(String key, boolean value) {
        getEditor().putBoolean(key, value);
        getEditor().apply();
    }

    public void newEntry(String key, float value) {
        getEditor().putFloat(key, value);
        getEditor().apply();
    }

    public void newEntry(String key, int value) {
        getEditor().putInt(key, value);
        getEditor().apply();
    }

    public void newEntry(String key, long value) {
        getEditor().putLong(key, value);
        getEditor().apply();
    }

    public void newEntry(String key, String value) {
        getEditor().putString(key, value);
        getEditor().apply();
    }

    /**
     * Readers fall back to false, 0, 0L or null when the key is missing; a key stored with a
     * different type makes SharedPreferences throw ClassCastException, which these getters do not
     * catch.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public float getFloat(String key) {
        return getPreferences().getFloat(key, 0);
    }

    public int getInt(String key) {

        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return getPreferences().getInt(key, def);
    }

    public long getLong(String key) {
        return getPreferences().getLong(key, 0L);
    }

    public String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public void remove(String key) {
        try {
            getEditor().remove(key);
            getEditor().apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAll() {
        try {
            getEditor().clear();
            getEditor().apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
