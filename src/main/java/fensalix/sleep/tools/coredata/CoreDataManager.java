package fensalix.sleep.tools.coredata;

import android.content.Context;

/**
 * Holds the app's two preference stores: SUDataManager (user and app state) and SFDataManager
 * (settings and flags). init is called once with the application context before either is read.
 */
public class CoreDataManager {
    private static Context appContext;
    private static SUDataManager suDataManager;
    private static SFDataManager sfDataManager;

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        suDataManager = null;
        sfDataManager = null;
    }

    public static synchronized SUDataManager getSuDataManager() {
        if (suDataManager == null) {
            suDataManager = new SUDataManager(appContext);
        }
        return suDataManager;
    }

    public static synchronized SFDataManager getSfDataManager() {
        if (sfDataManager == null) {
            sfDataManager = new SFDataManager(appContext);
        }
        return sfDataManager;
    }
}
