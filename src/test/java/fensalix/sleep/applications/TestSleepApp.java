package fensalix.sleep.applications;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.koin.core.context.GlobalContext;

import fensalix.sleep.network.LocalServer;

/**
 * SleepApp as every test starts it (src/test/resources/robolectric.properties). Robolectric makes
 * a new Application for each test in one JVM, where Koin's global context outlives it; a real
 * process starts with none, so it is stopped before SleepApp's own start-up runs. The server
 * stand-in is up before the first start, so the app's clients, built once per JVM, point at it.
 */
public class TestSleepApp extends SleepApp {
    @Override
    public void onCreate() {
        try {
            LocalServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        GlobalContext.INSTANCE.stopKoin();
        super.onCreate();
    }
}
