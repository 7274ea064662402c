package fensalix.sleep.tools.permission;

import android.Manifest;

import fensalix.sleep.R;

/**
 * What a feature needs permission for: the runtime permission and the text that explains why.
 */
public enum PermissionType {
    avatar(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.runtime_permission_avatar),
    share(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.runtime_permission_share),
    alarmSound(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.runtime_permission_alarm_sound);

    public final String permission;
    public final int explanation;

    PermissionType(String permission, int explanation) {
        this.permission = permission;
        this.explanation = explanation;
    }
}
