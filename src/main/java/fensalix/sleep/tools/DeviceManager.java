package fensalix.sleep.tools;

import fensalix.sleep.tools.coredata.CoreDataManager;

/** This device as the app's servers know it: its push token. */
public class DeviceManager {

    public static String deviceToken() {
        return CoreDataManager.getSuDataManager().getFcmToken();
    }
}
