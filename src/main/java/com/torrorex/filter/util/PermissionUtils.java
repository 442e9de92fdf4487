/*
 * Checks and requests the storage-read, storage-write and camera permissions as one set.
 * hasPermissions returns true below API 23 (M) without checking, and otherwise returns false at
 * the first missing grant. requestPermissions shows an indefinite Snackbar if the system says a
 * rationale is due for any of the three, and requests only when the user taps its action;
 * otherwise it requests at once.
 */
package com.torrorex.filter.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.torrorex.filter.R;

public class PermissionUtils {

    public static boolean hasPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : PERMISSIONS) {
                if (!hasPermission(context, permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shared by the check and the request, so adding a permission here includes it in both.
     */
    public static final String[] PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };
    public static void requestPermissions(final Activity activity, View layout) {
        boolean shouldProvideRationale = false;
        // Stops at the first permission that needs a rationale; one is enough to show the
        // Snackbar.
        for (String permission : PERMISSIONS) {
            shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    permission);
            if (shouldProvideRationale) {
                break;
            }
        }

        // Show a rationale first and request the permissions once the user confirms it.
        if (shouldProvideRationale) {
            Snackbar.make(layout, R.string.request_permission,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.permission_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(activity,
                                    PERMISSIONS, 0);
                        }
                    })
                    .show();
        } else {
            // Request code 0 on both paths, so the activity's result handler must match on 0.
            ActivityCompat.requestPermissions(activity,
                    PERMISSIONS, 0);
        }

    }

    public static boolean hasPermission(Context context, String str) {
        return ContextCompat.checkSelfPermission(context, str) == PackageManager.PERMISSION_GRANTED;
    }
}
