// Stand-in for com.tbruyelle.rxpermissions (RxPermissions 0.9, RxJava 1), which no registry here
// serves. requestEach emits one Permission per name: granted when the app holds it; otherwise it
// asks the system for the missing ones and emits them as not granted, with the Activity's
// rationale flag, so the caller can explain or send the user to the settings.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class RxPermissions {
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> results = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String name : permissions) {
            boolean granted = activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
            if (!granted) missing.add(name);
            results.add(new Permission(name, granted, !granted && activity.shouldShowRequestPermissionRationale(name)));
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
        return Observable.from(results);
    }
}
