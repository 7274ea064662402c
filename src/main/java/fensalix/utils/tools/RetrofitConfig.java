package fensalix.utils.tools;

import java.util.Locale;

public class RetrofitConfig {
    public static final Env env = Env.PROD;
    public static final int VERSION = 1;

    public static String getEndPoint() {
        return getEndPoint(env, VERSION);
    }

    public static String getEndPoint(Env env, int version) {
        // Locale.ENGLISH keeps the formatting independent of the device locale.
        return String.format(Locale.ENGLISH, "https://%s", env.host);
    }

    public enum Env {
        PROD("feedback.example"), DEV("feedback.example");
        public final String host;
        Env(String host) {
            this.host =host;
        }
    }
}
