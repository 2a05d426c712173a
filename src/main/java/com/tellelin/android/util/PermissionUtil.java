package com.tellelin.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.responda113.android.R;

public class PermissionUtil {
    private static final String TAG = PermissionUtil.class.getSimpleName();


    /**
     * Checks only GET_ACCOUNTS. It returns true just when that permission is already granted and
     * never requests it.
     */
    static public boolean isGetContactsPermGranted (Context context) {
        String permission = Manifest.permission.GET_ACCOUNTS;

        // Check if the contacts permission has been granted
        boolean permissionGranted = false;
        Log.i(TAG, "Checking permissions for Contacts");
        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Contact permissions has NOT been granted. Requesting permissions.");
        } else {
            Log.i(TAG, "Contact permissions have already been granted. Displaying contact details.");
            permissionGranted = true;
        }

        return permissionGranted;
    }

    /**
     * The view passed in hosts the Snackbar. Either path ends in requestPermissions with request
     * code 0, so the activity's result callback must expect code 0.
     */
    static public void requestContactsPermission (final Activity activity, View nestedScrollView)
    {
        final String permission = Manifest.permission.GET_ACCOUNTS;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");
            // The indefinite Snackbar stays until the user taps OK. The permission is requested
            // only from that tap.
            Snackbar.make(nestedScrollView, R.string.permission_contacts_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(activity, new String[]{permission},
                            0);
                }
            })
                    .show();
        } else {

            // Contacts permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        }
    }


    /**
     * An empty results array counts as not granted. Otherwise every entry must be
     * PERMISSION_GRANTED, and one denial makes the result false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if(grantResults.length < 1){
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
