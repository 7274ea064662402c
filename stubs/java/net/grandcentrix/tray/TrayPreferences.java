// Stand-in for net.grandcentrix.tray.TrayPreferences (Tray, not served by any registry):
// a named, versioned key-value module kept in SharedPreferences.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.provider.ContentProviderStorage;

public abstract class TrayPreferences {
    private static final String VERSION_KEY = "__tray_version";
    private final ContentProviderStorage storage;

    public TrayPreferences(Context context, String module, int version) {
        // Kept in one SharedPreferences file per module, where Tray keeps its modules in its
        // content provider's database.
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("tray_" + module, Context.MODE_PRIVATE);
        storage = new ContentProviderStorage(prefs);
        int stored = prefs.getInt(VERSION_KEY, 0);
        if (stored != version) {
            if (stored == 0) {
                onCreate(version);
            } else {
                // Also runs when the stored version is higher than the asked one; Tray calls
                // onDowngrade in that case.
                onUpgrade(stored, version);
            }
            prefs.edit().putInt(VERSION_KEY, version).apply();
        }
    }

    protected void onCreate(int initialVersion) {
    }

    protected void onUpgrade(int oldVersion, int newVersion) {
    }

    public ContentProviderStorage getStorage() {
        return storage;
    }

    public String getString(String key, String defaultValue) {
        Object v = storage.get(key);
        return v == null ? defaultValue : String.valueOf(v);
    }

    public int getInt(String key, int defaultValue) {
        Object v = storage.get(key);
        return v == null ? defaultValue : Integer.parseInt(String.valueOf(v));
    }

    public long getLong(String key, long defaultValue) {
        Object v = storage.get(key);
        return v == null ? defaultValue : Long.parseLong(String.valueOf(v));
    }

    public boolean put(String key, String value) {
        return storage.put(key, value);
    }

    public boolean put(String key, int value) {
        return storage.put(key, value);
    }

    public boolean put(String key, long value) {
        return storage.put(key, value);
    }

    public boolean remove(String key) {
        return storage.remove(key);
    }
}
