/*
 * Robolectric tests cover profile tasks for a freshly signed-up user: redeeming the forest
 * building twice, and picking, cropping and uploading an avatar, once accepted and once refused.
 * The @Before step creates the account through the app's own OkHttp client and stores it in the SU
 * manager. Every activity opened through open is recorded in opened, and the @After step destroys
 * them all. Server replies arrive off the main thread, so waitFor alternates idling the main
 * looper with short real sleeps until a condition holds.
 */
package fensalix.sleep.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.BuildingType;
import fensalix.sleep.models.UserModel;
import fensalix.sleep.network.config.RetrofitConfig;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.dialog.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Holds every activity this test launched, in the order they opened, so that closeScreens can
     * destroy each one.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Signs a new user up through the app's own HTTP client, as the sign-up dialog does. */
    @Before
    public void signedInUser() throws Exception {
        // nanoTime gives each run its own email, so sign-up never meets an existing account.
        String json = "{\"user\":{\"email\":\"p" + System.nanoTime() + "@example.com\",\"password\":\"secret1\"}}";
        Request signUp = new Request.Builder().url(RetrofitConfig.baseUrl() + "users")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // The Retrofit call factory is cast to OkHttpClient to send a raw request;
        // try-with-resources closes the response once its body has been parsed into a UserModel.
        try (okhttp3.Response response = ((OkHttpClient) RetrofitConfig.getInjectedRetrofit().callFactory()).newCall(signUp).execute()) {
            CoreDataManager.getSuDataManager().setUser(new Gson().fromJson(response.body().string(), UserModel.class));
        }
    }

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> c : opened) c.pause().stop().destroy();
    }

    /**
     * setup runs the activity through create, start and resume; the intent may be null, as the
     * forest test passes.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Runs up to 200 rounds of 100 ms looper time plus 20 ms real sleep, about 4 s of real time,
     * and then asserts, so a timeout fails right here.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aMemberClaimsTheForestBuildingOnceAndIsToldASecondClaimIsRedeemed() throws Exception {
        BuildingTypes.setBuildingTypes(Collections.singletonList(
                new Gson().fromJson("{gid:47,chance:0,image_url:'file:///b47.png',pattern:'p1x1'}", BuildingType.class)));
        Activity host = open(Activity.class, null);
        // Each call of the callback adds one entry, so the size counts successful claims.
        List<Void> done = new ArrayList<>();
        ForestRdeemDialog dialog = new ForestRdeemDialog(host, ProfileSettingView.ForestReferralType.member, done::add);
        dialog.show();
        dialog.findViewById(R.id.forestredeem_confirm_button).performClick();
        // The first claim must close the dialog, call back once and show the success message.
        waitFor(() -> !dialog.isShowing());
        assertEquals(1, done.size());
        assertEquals(host.getString(R.string.redeem_forest_building_success_message), alertMessage());

        ForestRdeemDialog again = new ForestRdeemDialog(host, ProfileSettingView.ForestReferralType.member, done::add);
        again.show();
        again.findViewById(R.id.forestredeem_confirm_button).performClick();
        // The second claim must leave the dialog open, add no callback, and show the
        // already-redeemed message.
        waitFor(() -> host.getString(R.string.fail_message_redeemed_forest_house).equals(alertMessage()));
        assertTrue(again.isShowing());
        assertEquals(1, done.size());
    }

    @Test
    public void theAvatarIsPickedCroppedAndUploaded() throws Exception {
        pickAndCropAPhoto().run();

        int id = CoreDataManager.getSuDataManager().getUserId();
        // The upload is done once the stored avatar equals the server's URL for this id with ?v=1.
        waitFor(() -> (RetrofitConfig.baseUrl() + "avatars/" + id + ".jpg?v=1").equals(CoreDataManager.getSuDataManager().getAvatar()));
    }

    @Test
    public void aRefusedAvatarUploadClosesTheSpinner() throws Exception {
        Runnable handBackTheCrop = pickAndCropAPhoto();
        // an id that is not the signed-in user's: the server refuses the upload
        CoreDataManager.getSuDataManager().setUserId(CoreDataManager.getSuDataManager().getUserId() + 1000);
        handBackTheCrop.run();
        // The spinner must show as soon as the crop is handed back, and it must close once the
        // refusal arrives.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof LoadingDialog && spinner.isShowing());
        waitFor(() -> !spinner.isShowing());
    }

    /**
     * Opens the profile from the launcher, picks a photo from the gallery and crops it; running the
     * result hands the crop back to the profile, which uploads it.
     */
    private Runnable pickAndCropAPhoto() throws Exception {
        // no nights left by other tests, whose types the forest test's catalogue lacks
        Building.deleteAll();
        CoreDataManager.getSfDataManager().setNeedWalkthrough(false);
        // The storage permission is granted up front, so the gallery pick is not stopped by a
        // permission prompt.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        YFActivity activity = open(YFActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // the settings screen's profile row opens it this way (SettingsView.openPage)
        activity.openPage(R.layout.activity_profile, null, false, false);
        // Idling runs the work that openPage posted, so the profile page is in the view tree
        // before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup stack = activity.findViewById(R.id.root_container);
        // The newest page is the last child of root_container, which here is the profile.
        stack.getChildAt(stack.getChildCount() - 1).findViewById(R.id.profileview_avatar).performClick();
        // Clicking item 1 in the avatar options must start the gallery request that is checked
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        File photo = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 300×400 JPEG at quality 90 is written to the cache, so the URI returned from the
            // gallery points at a real image.
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowActivity shadow = shadowOf(activity);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Handing back RESULT_OK with the file URI makes the profile start a crop request, which
        // is read next.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Activity cropper = open(com.yalantis.ucrop.UCropActivity.class, crop);
        // UCropActivity really runs on the crop intent, and its result is handed back only when
        // the runnable runs, so callers can change state in between.
        return () -> shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }
}
