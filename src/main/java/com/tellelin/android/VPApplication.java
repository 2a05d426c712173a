package com.tellelin.android;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The application. Keeps the app id and version code sent to the server.
 */
public class VPApplication extends Application {

    private static final String TAG = VPApplication.class.getSimpleName();

    /**
     * The package name of the app.
     */
    public static String APP_ID;

    /**
     * The version code of the app.
     */
    public static int APP_VERSION;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the version lookup, so the app id is filled even when that lookup fails.
        APP_ID = getPackageName();
        try {
            APP_VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // APP_VERSION then keeps its default of 0, and a login saves 0 as the last login
            // version.
            Log.e(TAG, "Could not read the version code", e);
        }
    }
}
