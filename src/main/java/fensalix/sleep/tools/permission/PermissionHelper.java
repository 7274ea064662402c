/*
 * Requests one permission through RxPermissions and reacts to each result. On a grant it calls
 * onGranted. On a refusal that may be asked again, it shows the explanation with an action that
 * calls request again. On a refusal that can't be asked again, it shows the explanation plus a
 * never-ask note, with an action that opens the app's details in system settings.
 * requestPermission only forwards to request.
 */
package fensalix.sleep.tools.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

import fensalix.sleep.activities.common.YFAlertDialog;

/**
 * Asks for a feature's runtime permission; onGranted runs once it is held. A refusal that still
 * allows asking explains why and offers to ask again; a permanent refusal offers the app's
 * system settings page. request and requestPermission are one call.
 */
public class PermissionHelper {

    public static void request(final Activity activity, final Action1<Permission> onGranted, final PermissionType type) {
        new RxPermissions(activity).requestEach(type.permission).subscribe(new Action1<Permission>() {
            @Override
            public void call(Permission permission) {
                if (permission.granted) {
                    onGranted.call(permission);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    new YFAlertDialog(activity, View.NO_ID, type.explanation, new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            // Each retry starts a fresh request, so the loop lasts as long as the
                            // user keeps refusing and then accepting the dialog.
                            request(activity, onGranted, type);
                        }
                    }, null).show();
                } else {
                    new YFAlertDialog(activity, null, activity.getString(type.explanation) + activity.getString(fensalix.sleep.R.string.runtime_permission_for_never_ask), new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            // onGranted isn't called from here after the user returns from
                            // settings; a new call to request is needed to see the change.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        }
                    }, new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                        }
                    }).show();
                }
            }
        });
    }

    public static void requestPermission(Activity activity, Action1<Permission> onGranted, PermissionType type) {
        request(activity, onGranted, type);
    }
}
