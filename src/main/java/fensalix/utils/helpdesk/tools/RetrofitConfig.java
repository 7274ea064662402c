/*
 * Builds the base URL read by both Retrofit clients in the helpdesk models.
 */
package fensalix.utils.helpdesk.tools;

import java.util.Locale;

public class RetrofitConfig {

    /**
     * PROD and DEV carry the same host string, so switching env alone leaves the URL unchanged.
     */
    public static final Env env = Env.PROD;
    public static final int VERSION = 1;

    public enum Env {
        PROD("feedback.example"),
        DEV("feedback.example");

        public final String host;

        private Env(String host) {
            this.host = host;
        }
    }

    /**
     * Uses the fixed env and VERSION. The model classes call it once, in their static
     * initializers.
     */
    public static String getEndPoint() {
        return getEndPoint(env, VERSION);
    }

    public static String getEndPoint(Env env, int version) {
        // The app's server setting (as network/config/RetrofitConfig.baseUrl()), else the host named here.
        return System.getProperty("fensalix.sleep.server", String.format(Locale.ENGLISH, "https://%s", env.host));
    }
}
