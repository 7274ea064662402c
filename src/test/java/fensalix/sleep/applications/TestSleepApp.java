package fensalix.sleep.applications;

import org.koin.core.context.GlobalContext;

/**
 * SleepApp as every test starts it (src/test/resources/robolectric.properties). Robolectric makes
 * a new Application for each test in one JVM, where Koin's global context outlives it; a real
 * process starts with none, so it is stopped before SleepApp's own start-up runs.
 */
public class TestSleepApp extends SleepApp {
    @Override
    public void onCreate() {
        GlobalContext.INSTANCE.stopKoin();
        super.onCreate();
    }
}
