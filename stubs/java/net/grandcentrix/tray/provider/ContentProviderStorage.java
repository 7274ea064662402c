// Stand-in for net.grandcentrix.tray.provider.ContentProviderStorage (Tray, not served):
// the storage under a TrayPreferences module; values are kept as text, as Tray keeps them.
package net.grandcentrix.tray.provider;

import android.content.SharedPreferences;

public class ContentProviderStorage {
    private final SharedPreferences prefs;

    public ContentProviderStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public Object get(String key) {
        return prefs.getString(key, null);
    }

    public boolean put(String key, Object value) {
        if (value == null) {
            return remove(key);
        }
        return prefs.edit().putString(key, String.valueOf(value)).commit();
    }

    public boolean remove(String key) {
        return prefs.edit().remove(key).commit();
    }
}
