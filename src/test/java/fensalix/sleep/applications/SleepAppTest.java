package fensalix.sleep.applications;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fensalix.sleep.tools.coredata.CoreDataManager;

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
}
