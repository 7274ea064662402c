package config;

import android.app.Activity;

import menu.support.FloatingMenu;

/**
 * Stand-in for the floating menu's shared settings (menu/*): the host activity, the menu, whether
 * it is shown, and the values and links read from its server.
 */
public final class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    public Activity activity;
    public FloatingMenu floatingMenu;
    public boolean menuShown;
    public String configValue;
    public String firstLinkText;
    public String firstLinkUrl;
    public String secondLinkText;
    public String secondLinkUrl;
    public String thirdLinkText;
    public String thirdLinkUrl;
    public String fourthLinkText;
    public String fourthLinkUrl;
    public String fifthLinkText;
    public String fifthLinkUrl;

    public static AppConfig getInstance() {
        return INSTANCE;
    }
}
