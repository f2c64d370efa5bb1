/*
 * Checks the storage write permission and, when it is not granted, starts the system request and
 * returns false straight away.
 */
package com.evnelia.sharer.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * True when storage may be written. Otherwise the permission is requested with requestCode,
     * the answer arrives in the activity's onRequestPermissionsResult, and false is returned.
     */
    public static boolean hasPermission(Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous, so every call made without the permission asks again; the
        // caller has to retry its action from onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }
}
