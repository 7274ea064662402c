package fensalix.sleep;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.google.firebase.provider.FirebaseInitProvider;

import fensalix.sleep.applications.SleepApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.SleepServer;

/**
 * The README's start command: runs the app in Robolectric from its own start (the Application of the
 * manifest, then its launcher Activity), writes a PNG of the screen to target/screen.png and prints
 * the texts on it. Not part of the test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApp.DeviceStart.class)
public class StartApp
{
    /**
     * The manifest's SleepApp in the platform's order. The platform creates the manifest's content
     * providers before the Application's onCreate (Robolectric only when one is first asked for):
     * Firebase's FirebaseInitProvider starts Firebase. Its runtime has a default handler for
     * uncaught exceptions, to which Crashlytics hands them on (with none, Crashlytics exits the
     * JVM): here it prints them, as the JVM does.
     */
    public static class DeviceStart extends SleepApp
    {
        @Override
        public void onCreate()
        {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "fensalix.sleep.firebaseinitprovider");
            super.onCreate();
        }
    }

    /**
     * The stand-in for the app's servers, on a free port of 127.0.0.1, with the app's server
     * setting (the system property fensalix.sleep.server) pointed at it before the app starts.
     */
    @BeforeClass
    public static void startServer() throws Exception
    {
        SleepServer server = new SleepServer().start(0);
        System.setProperty("fensalix.sleep.server", server.baseUrl());
        System.out.println("server: " + server.baseUrl());
    }

    @Test
    public void start() throws Exception
    {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        if (launchers.isEmpty())
        {
            System.out.println("no launcher Activity in the build yet");
            return;
        }
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + launcher.getName() + " -> " + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
