// Stands in for Google Play services' GCM: the availability check, which always succeeds.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS in this stub; Play services checks its installed package.
        return ConnectionResult.SUCCESS;
    }

    // The stand-in reports no error a user could resolve.
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    // A plain dialog naming the error code.
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
