/*
 * A single app-wide store over one private SharedPreferences file, built on the first getInstance
 * call from ArApplication's context and reused after that. Reads go straight to the preferences,
 * and each write opens its own editor and calls apply(). Because of apply(), a write shows up in
 * later reads at once and reaches disk in the background without reporting whether that worked.
 */
package app.imaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.welravel.arframe.android.ArApplication;

/**
 * App-wide key-value store kept in one SharedPreferences file. getInstance, getStore and getMmkv
 * all hand back the same store.
 */
public class CacheManager {
    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile CacheManager instance;
    private final SharedPreferences prefs;

    private CacheManager(Context context) {
        prefs = context.getSharedPreferences("arframe_cache", Context.MODE_PRIVATE);
    }

    public static CacheManager getInstance() {
        // The first check skips the lock once the store exists; the second check, inside the lock,
        // keeps two racing threads from each building one.
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(ArApplication.getContext());
                }
            }
        }
        return instance;
    }

    public static CacheManager getStore() {
        return getInstance();
    }

    public static CacheManager getMmkv() {
        return getInstance();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Reading a key stored under another type throws ClassCastException; for example, put(key, 5)
     * stores an Integer, so getLong on that key fails instead of returning 5.
     */
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /** Stores a value under the type it has; any other object is stored as its text. */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A value of another type, such as a Double 1.5, is stored as the text "1.5". A null
            // value reaches putString as null, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
