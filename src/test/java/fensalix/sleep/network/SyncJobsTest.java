package fensalix.sleep.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import fensalix.sleep.R;
import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.UserModel;
import fensalix.sleep.network.config.SyncManager;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;

/**
 * The sync jobs against the server stand-in, through the form MainView and SettingsView call:
 * building types, a night's building through a fresh install, and a sync with the server down.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

    /**
     * Robolectric makes a new Application for every test in one class loader, while SyncManager
     * keeps the stores it found first (one per process on a device): point it at this test's.
     */
    @Before
    public void storesOfThisApp() throws Exception {
        for (String name : new String[]{"suDataManager", "sfDataManager"}) {
            Field field = SyncManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("suDataManager") ? CoreDataManager.getSuDataManager() : CoreDataManager.getSfDataManager());
        }
        // The database outlives a test here as well.
        Building.deleteAll();
    }

    private static void syncAndWait(boolean showError) throws InterruptedException {
        final boolean[] done = {false};
        SyncManager.sync(showError, v -> done[0] = true);
        long end = System.currentTimeMillis() + 20000;
        while (!done[0] && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("sync ended", done[0]);
        ShadowLooper.idleMainLooper();
        // SyncManager drops the callbacks of a round 500 ms after it ends; a round started within
        // that time would lose its own.
        Thread.sleep(600);
    }

    @Test
    public void buildingTypesAreFetched() throws Exception {
        syncAndWait(false);

        assertTrue(BuildingTypes.getBuildingTypes().size() >= 4);
        assertEquals(1, BuildingTypes.getByGid(1).getId());
    }

    @Test
    public void aFinishedBuildingComesBackAfterAFreshInstall() throws Exception {
        SUDataManager sudm = CoreDataManager.getSuDataManager();
        String email = "night" + System.nanoTime() + "@example.com";
        sudm.setUser(LocalServer.signUp(email, "secret1"));
        syncAndWait(false);
        // Whole seconds: the server dates carry no milliseconds.
        long start = System.currentTimeMillis() / 1000 * 1000 - 8 * 3600 * 1000L;
        Building night = new Building(2, 23, 0, 7, 0, new Date(start), null);
        night.save();
        night.finish(new Date(start + 8 * 3600 * 1000L));

        syncAndWait(false);
        List<Building> uploaded = Building.loadAllBuildings();
        assertEquals(1, uploaded.size());
        int serverId = uploaded.get(0).getBuildingId();
        assertTrue(serverId > 0);

        // A fresh install: no buildings, no user, no sync cursor; then the same user signs in.
        Building.deleteAll();
        sudm.deleteUser();
        sudm.setLastUpdatedAt(new Date(0));
        sudm.setUser(LocalServer.signIn(email, "secret1"));
        syncAndWait(true);
        assertNull("a signed-in round ends without an error", ShadowToast.getLatestToast());

        List<Building> restored = Building.loadAllBuildings();
        assertEquals(1, restored.size());
        assertEquals(serverId, restored.get(0).getBuildingId());
        assertEquals(2, restored.get(0).getBuildingTypeId());
        assertEquals(start + 8 * 3600 * 1000L, restored.get(0).getEndTime().getTime());
    }

    @Test
    public void aSyncWithTheServerDownEndsInTheNoNetworkMessage() throws Exception {
        LocalServer.stop();
        try {
            syncAndWait(true);
        } finally {
            LocalServer.start();
        }

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fail_message_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNightOfAnUnknownTypeDoesNotHoldBackTheOthers() throws Exception {
        CoreDataManager.getSuDataManager().setUser(LocalServer.signUp("orphan" + System.nanoTime() + "@example.com", "secret1"));
        syncAndWait(false);
        long start = System.currentTimeMillis() / 1000 * 1000 - 40 * 3600 * 1000L;
        Building unknown = new Building(999, 23, 0, 7, 0, new Date(start), null);
        unknown.save();
        unknown.finish(new Date(start + 8 * 3600 * 1000L));
        Building known = new Building(1, 23, 0, 7, 0, new Date(start + 24 * 3600 * 1000L), null);
        known.save();
        known.finish(new Date(start + 32 * 3600 * 1000L));

        syncAndWait(false);

        for (Building night : Building.loadAllBuildings()) {
            assertEquals(night.getBuildingTypeId() == 1, night.getBuildingId() > 0);
        }
    }

    @Test
    public void aSyncStartedRightAfterARoundStillCallsBack() throws Exception {
        CoreDataManager.getSuDataManager().setUser(LocalServer.signUp("again" + System.nanoTime() + "@example.com", "secret1"));
        final boolean[] first = {false};
        SyncManager.sync(false, v -> first[0] = true);
        for (long end = System.currentTimeMillis() + 20000; !first[0] && System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue("first sync ended", first[0]);

        // the next round starts before the first one's callbacks are dropped
        Thread.sleep(450);
        final boolean[] second = {false};
        SyncManager.sync(false, v -> second[0] = true);
        for (long end = System.currentTimeMillis() + 20000; !second[0] && System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue("second sync ended", second[0]);
    }
}
