package fensalix.sleep;

/**
 * The build's generated constants (a Gradle build writes this class); only the fields the code
 * reads. SUPPORT_LANGUAGES: the languages the app ships, as "language" or "language_COUNTRY".
 */
public final class BuildConfig {
    public static final String[] SUPPORT_LANGUAGES = {"en", "zh_CN", "zh_TW"};
}
