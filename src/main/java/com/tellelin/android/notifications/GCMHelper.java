package com.tellelin.android.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tellelin.android.VPApplication;
import com.tellelin.android.home.HomeActivity;

import java.io.IOException;

/**
 * Static helpers for GCM registration. The registration id is cached in shared preferences
 * together with the app version that obtained it.
 */
public class GCMHelper {

    /**
     * Log tag used by every method here and by the registration task.
     */
    static final String LOG_TAG = GCMHelper.class.getSimpleName();

    /**
     * Google project id.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Request code for the intent to warn the user that the play services are missing or need
     * updating.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    /**
     * Maximum number of retries to check GCM registration
     */
    private static final int PLAY_SERVICES_MAX_RETRIES = 3;

    /**
     * Property for app version (used for registration id to verify if an update has been made)
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Property for push registration id
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Not instantiable, because every member is static.
     */
    private GCMHelper() {

    }

    /**
     * Checks if Google play services are available on the device.
     */
    public static boolean checkPlayServices(Activity activity) {
        // Any result other than SUCCESS returns false. A dialog is shown only when the user can
        // resolve the problem.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.w(LOG_TAG, "This device is not supported for notifications.");
            }
            return false;
        }
        return true;
    }

    /**
     * Gets the current registration id for application on GCM service.
     *
     * @return registration id, or null if the registration is not
     * found or was made by another app version.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // The default "" marks a missing id and is turned into null below.
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.isEmpty()) {
            Log.i(LOG_TAG, "Registration not found.");
            return null;
        }

        // Check if app was updated
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // A stored id from another app version is treated as absent, so registration runs again
        // after an update.
        int currentVersion = VPApplication.APP_VERSION;
        if (registeredVersion != currentVersion) {
            Log.i(LOG_TAG, "App version changed.");
            return null;
        }
        return registrationId;
    }

    public static boolean isRegistered(Context context) {
        // Registered when an id stored by the current app version exists.
        if ((getRegistrationId(context) == null))
            return false;
        return true;
    }

    /**
     * Registers the application with GCM servers asynchronously to retrieve push registration id.
     * <p>
     * Stores the registration id and app versionCode in the application's shared preferences.
     *
     * @param activity - Current activity
     */
    public static void registerInBackground(final Activity activity) {
        // Each branch reports through GCMCallback, so the activity must implement it or a
        // ClassCastException is thrown.
        if (!checkPlayServices(activity)) {
            Log.w(LOG_TAG, "Unable to start registration.");
            ((GCMCallback) activity).sendRegistrationIdToBackend(null);
        } else if (isRegistered(activity)) {
            Log.i(LOG_TAG, "app already registered");
            ((GCMCallback) activity).sendRegistrationIdToBackend(getRegistrationId(activity));
        } else {
            // The register call blocks on the network, so it runs in an AsyncTask off the main
            // thread.
            final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String msg = "";
                    String regId = null;
                    int retries = 0;
                    // At most PLAY_SERVICES_MAX_RETRIES (3) attempts are made. The loop stops at
                    // the first non-null id, and a successful attempt also counts as a retry.
                    while (regId == null && retries < PLAY_SERVICES_MAX_RETRIES) {
                        try {
                            regId = gcm.register(SENDER_ID);
                            msg = "Device registered, registration ID=" + regId;
                            retries++;
                        } catch (IOException ex) {
                            msg = "Error :" + ex.getMessage();
                            retries++;
                        }
                    }
                    // On success the callback runs on the background thread, before the id is
                    // stored. When every attempt fails, no callback is made.
                    if (regId != null) {
                        // Send the registration ID to the backend.
                        ((GCMCallback) activity).sendRegistrationIdToBackend(regId);
                        storeRegistrationId(activity, regId);
                    }
                    return msg;
                }

                @Override
                protected void onPostExecute(String msg) {
                    // Only failures are logged, detected by the "Error" prefix set in the catch
                    // block.
                    if (msg.contains("Error")) {
                        Log.w(LOG_TAG, msg);
                    }
                }
            }.execute(null, null, null);
        }
    }

    /**
     * Stores the registration id and app version code in the application's shared preferences.
     */
    static void storeRegistrationId(Context context, String regId) {
        // Stores the id together with the current app version, which getRegistrationId compares
        // against.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = VPApplication.APP_VERSION;
        Log.i(LOG_TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously, so the values are saved before the method returns.
        editor.commit();
    }

    /**
     * Gets the application's SharedPreference used to store push registration details
     *
     * @param context Context
     * @return Application's SharedPreferences
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        // The preferences file is named after HomeActivity. Renaming that class loses the stored
        // registration.
        return context.getSharedPreferences(HomeActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

}
