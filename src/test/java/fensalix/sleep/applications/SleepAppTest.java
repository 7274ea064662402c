package fensalix.sleep.applications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fensalix.sleep.constants.UDKeys;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.utils.stuserdefaults.UserDefault;

@RunWith(RobolectricTestRunner.class)
public class SleepAppTest {
    @Test
    public void startUpJoinsKoinFrescoAndThePreferenceStores() {
        SleepApp app = (SleepApp) RuntimeEnvironment.getApplication();

        assertSame(app, SleepApp.getInstance());
        assertSame(app, SleepApp.getAppContext());
        assertNotNull(GlobalContext.INSTANCE.getOrNull());
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(Fresco.getImagePipeline());
        // a fresh install: the stores read through the context SleepApp gave them
        assertTrue(CoreDataManager.getSfDataManager().getNeedWalkthrough());
    }

    @Test
    public void theStoredCrashReportConsentSwitchesCrashlyticsAndAnalytics() throws Exception {
        SleepApp app = (SleepApp) RuntimeEnvironment.getApplication();
        // a fresh install has not agreed: the start turns both collections off (both are on by default)
        assertCollection(app, false);

        // agreed in the crash-report dialog: the next start turns both on
        UserDefault.Companion.putBoolean(app, UDKeys.ENABLE_CRASH_REPORT.getKey(), true);
        app.onCreate();
        assertCollection(app, true);
    }

    /** SleepApp sets both switches on a background start: waits for them, then checks each. */
    private static void assertCollection(SleepApp app, boolean enabled) throws Exception {
        // the Analytics stand-in, like the SDK, has no getter for its switch
        Field analytics = FirebaseAnalytics.class.getDeclaredField("collectionEnabled");
        analytics.setAccessible(true);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        for (int i = 0; i < 400 && (crashlytics.isCrashlyticsCollectionEnabled() != enabled
                || analytics.getBoolean(FirebaseAnalytics.getInstance(app)) != enabled); i++) {
            Thread.sleep(25);
        }
        assertEquals(enabled, crashlytics.isCrashlyticsCollectionEnabled());
        assertEquals(enabled, analytics.getBoolean(FirebaseAnalytics.getInstance(app)));
    }
}
