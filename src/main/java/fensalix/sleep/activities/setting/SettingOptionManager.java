package fensalix.sleep.activities.setting;

/**
 * The newer settings screen's options, of which the built program reads only shouldKeepDialog
 * (NextBuildingDialog, after it sends the user to sign in). No option of the app asks to keep
 * that dialog open, so it closes.
 */
public class SettingOptionManager {

    public static boolean shouldKeepDialog() {
        return false;
    }
}
