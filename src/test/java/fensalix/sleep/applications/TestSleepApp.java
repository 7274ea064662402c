package fensalix.sleep.applications;

import android.graphics.BitmapFactory;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import fensalix.sleep.network.LocalServer;
import fensalix.sleep.network.config.SyncManager;

/**
 * SleepApp as every test starts it (src/test/resources/robolectric.properties). Robolectric makes
 * a new Application for each test in one JVM, where Koin's global context and Firebase's apps and
 * instance-id store outlive it; a real process starts with none, so they are cleared before the
 * start-up. The platform creates the manifest's content providers before the Application's
 * onCreate (Robolectric only when one is first asked for), so Firebase's FirebaseInitProvider is
 * created here first, as on a device it starts FirebaseApp. Crashlytics hands an uncaught exception
 * on to the default handler that the platform always has (it ends the app); the JVM has none, and
 * Crashlytics then exits it, test run and all, so each start puts back a handler that prints the
 * exception, as the JVM does without one. The server
 * stand-in is up before the first start, so the app's clients, built once per JVM, point at it.
 * Fresco's native library is built for Android only and Robolectric's BitmapFactory does not
 * decode into a reused bitmap, so here Fresco keeps its bytes in Java memory and decodes with
 * BitmapFactory.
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
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "fensalix.sleep.firebaseinitprovider");
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true)
                .setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(
                        BitmapFactory.decodeStream(image.getInputStream()), SimpleBitmapReleaser.getInstance(), quality, 0))
                .build());
    }

    /**
     * A test ends here; the sync round it started finishes first (its answers come through the
     * main looper), as the process would let it, so the next test's sync starts a round of its own.
     */
    @Override
    public void onTerminate() {
        final boolean[] busy = {true};
        rx.Subscription state = SyncManager.subscribeSyncState(b -> busy[0] = b);
        for (int i = 0; i < 400 && busy[0]; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                break;
            }
        }
        state.unsubscribe();
        super.onTerminate();
    }
}
