/*
 * Runs account and achievement calls of the network client against the server that LocalServer
 * starts. Each test signs up a new user, so the client carries that user's session cookie.
 * Sign-out is checked by the user lookup turning from 200 to 403. Achievement 53 is reported,
 * listed as unlocked, claimed once for 50 coins and then refused with 422.
 */
package fensalix.sleep.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

import fensalix.sleep.api.AchievementService;
import fensalix.sleep.models.Achievement;
import fensalix.sleep.models.UserModel;

/**
 * Account and achievement jobs of the network client against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

    @Test
    public void signOutEndsTheSession() throws Exception {
        // The nanoTime suffix gives each sign-up an address no earlier test in the same JVM has
        // used.
        UserModel user = LocalServer.signUp("out" + System.nanoTime() + "@example.com", "secret1");
        assertEquals(200, UserNao.getUser(user.getUserId()).blockingGet().code());

        assertTrue(UserNao.signOut().blockingGet().isSuccessful());

        assertEquals(403, UserNao.getUser(user.getUserId()).blockingGet().code());
    }

    @Test
    public void achievementsAreFetchedUnlockedAndClaimed() throws Exception {
        UserModel user = LocalServer.signUp("ach" + System.nanoTime() + "@example.com", "secret1");

        // The event achievement is reported as reached, as MainView does after ten minutes.
        assertTrue(LocalServer.await(AchievementService.reportAchievement(53)).isSuccessful());
        // getAchievements is an RxJava 1 call, so await runs the main looper until its single
        // answer arrives.
        Response<List<Achievement>> list = LocalServer.await(AchievementService.getAchievements(true));
        Achievement event = null;
        for (Achievement a : list.body()) {
            if (a.getId() == 53) event = a;
        }
        assertEquals("unlocked", event.getStatus());

        assertTrue(AchievementNao.claimAchievement(53).blockingGet().isSuccessful());
        // The coin count returned at sign-up is the baseline, and the claim must add exactly 50 to
        // it.
        assertEquals(user.getCoin() + 50, UserNao.getUser(user.getUserId()).blockingGet().body().getCoin());
        // A claimed achievement cannot be claimed twice.
        assertEquals(422, AchievementNao.claimAchievement(53).blockingGet().code());
    }
}
