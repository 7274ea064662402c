/*
 * Runnable whose mode number selects one of three roles: the menu's delayed task, the main-thread
 * step that shows the menu, or the network fetch of the link configuration. The fetch posts the
 * app's package name, version name and version code, then reads the reply as one JSON object. It
 * copies eleven string fields into the shared AppConfig. If an activity is stored there, it posts
 * a mode-1 instance to the main looper, which builds a FloatingMenu for that activity and shows
 * it.
 */
package menu.support;

import config.AppConfig;
import strings.StringLookup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class UpdateCheckRunnable implements Runnable {

   // Mode 0 does nothing, mode 1 shows the floating menu, any other mode fetches the menu configuration
   @Override
    public final void run() {
        switch (mode) {
            case 0:
                break;
            case 1:
                // Each mode-1 run builds a new FloatingMenu and replaces any earlier one stored in
                // AppConfig.
                AppConfig.getInstance().floatingMenu = new FloatingMenu(AppConfig.getInstance().activity);
                AppConfig.getInstance().floatingMenu.show();
                // menuShown is set whatever show() did, because show() returns no result.
                AppConfig.getInstance().menuShown = true;
                break;
            default:
                try {
                    // In the fetch mode the target must be a Context, since it supplies the
                    // package name and version sent.
                    String packageName = ((Context) this.target).getPackageName();
                    PackageInfo packageInfo = ((Context) this.target).getPackageManager().getPackageInfo(packageName, 0);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(StringLookup.lookup("", "")).openConnection();
                    httpURLConnection.setConnectTimeout(60000);
                    httpURLConnection.setRequestMethod(StringLookup.lookup("", ""));
                    // Enabling output lets the connection send a request body, and it has to be
                    // set before getOutputStream is called.
                    httpURLConnection.setDoOutput(true);
                    StringBuilder sb = new StringBuilder();
                    sb.append(StringLookup.lookup("", ""));
                    sb.append(packageName);
                    sb.append(StringLookup.lookup("", ""));
                    sb.append(packageInfo.versionName);
                    sb.append(StringLookup.lookup("", ""));
                    sb.append(packageInfo.versionCode);
                    // The body places package name, version name and version code in that order,
                    // each after its looked-up piece, with one more piece at the end. Example:
                    // com.example.app, 1.2 and 12 appear in that sequence.
                    String str = sb.toString() + StringLookup.lookup("", "");
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    outputStream.write(str.getBytes());
                    outputStream.flush();
                    outputStream.close();
                    // Reply lines are concatenated with their line breaks dropped before parsing.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    StringBuilder sb2 = new StringBuilder();
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        sb2.append(readLine);
                    }
                    bufferedReader.close();
                    JSONObject jSONObject = new JSONObject(sb2.toString());
                    // optString returns an empty string for a missing key, so an absent field
                    // clears the matching AppConfig value rather than keeping an old one.
                    String optString = jSONObject.optString(StringLookup.lookup("", ""));
                    String optString2 = jSONObject.optString(StringLookup.lookup("", ""));
                    String optString3 = jSONObject.optString(StringLookup.lookup("", ""));
                    String optString4 = jSONObject.optString(StringLookup.lookup("", ""));
                    String optString5 = jSONObject.optString(StringLookup.lookup("", ""));
                    String optString6 = jSONObject.optString(StringLookup.lookup("", ""));
                    String optString7 = jSONObject.optString(StringLookup.lookup("", ""));
                    String optString8 = jSONObject.optString(StringLookup.lookup("", ""));
                    String optString9 = jSONObject.optString(StringLookup.lookup("", ""));
                    String optString10 = jSONObject.optString(StringLookup.lookup("", ""));
                    String optString11 = jSONObject.optString(StringLookup.lookup("", ""));
                    // The eleventh field goes to configValue. The other ten pair up as text and
                    // address for the first through fifth links, and ShareLinkListener opens those
                    // addresses.
                    AppConfig.getInstance().configValue = optString11;
                    AppConfig.getInstance().firstLinkText = optString;
                    AppConfig.getInstance().firstLinkUrl = optString2;
                    AppConfig.getInstance().secondLinkText = optString3;
                    AppConfig.getInstance().secondLinkUrl = optString4;
                    AppConfig.getInstance().thirdLinkText = optString5;
                    AppConfig.getInstance().thirdLinkUrl = optString6;
                    AppConfig.getInstance().fourthLinkText = optString7;
                    AppConfig.getInstance().fourthLinkUrl = optString8;
                    AppConfig.getInstance().fifthLinkText = optString9;
                    AppConfig.getInstance().fifthLinkUrl = optString10;
                    // Without a stored activity the configuration is kept but no menu is shown.
                    if (AppConfig.getInstance().activity != null) {
                        // The mode-1 instance gets this runnable as its target, and that mode
                        // never reads it.
                        new Handler(Looper.getMainLooper()).post(new UpdateCheckRunnable(this, 1));
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
        }
    }

    public final int mode;
    public final Object target;

    /**
     * The target's required type depends on the mode: it must be a Context for the fetch and is
     * not read by modes 0 and 1.
     */
    public UpdateCheckRunnable(Object obj, int mode) {
        this.mode = mode;
        this.target = obj;
    }
}
