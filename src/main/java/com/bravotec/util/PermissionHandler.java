/*
 * Runs a Runnable once all of the given Android runtime permissions are granted, and asks for any
 * that are missing first. A continuation that has to wait is stored under its hashCode, which also
 * serves as the request code. The activity must pass that request code to onPermission, which runs
 * and removes the stored Runnable without looking at the grant results.
 */
package com.bravotec.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

public class PermissionHandler {

    protected Activity activity;

    public PermissionHandler(Activity activity) {
        this.activity = activity;
    }

    public void checkAndRun(Runnable nextMethod, String... permissions) {
        final int[] granted = new int[permissions.length];
        boolean everybodyIsGranted = true;
        for (int ii = 0; ii < permissions.length; ++ii) {
            granted[ii] = ContextCompat.checkSelfPermission(activity, permissions[ii]);
            everybodyIsGranted &= granted[ii] == PackageManager.PERMISSION_GRANTED;
        }
        if (everybodyIsGranted) {
            nextMethod.run();
        } else {
            // The same Runnable instance always yields the same code, so a repeated request
            // replaces the earlier map entry instead of adding a second one.
            int code = nextMethod.hashCode();
            continuationsByCode.put(code, nextMethod);
            ActivityCompat.requestPermissions(activity, permissions, code);
        }
    }

    protected HashMap<Integer, Runnable> continuationsByCode = new HashMap<>();

    public void onPermission(int requestCode) {
        Runnable nextMethod = continuationsByCode.get(requestCode);
        if (nextMethod != null) {
            continuationsByCode.remove(requestCode);
            nextMethod.run();
        }
    }

}
