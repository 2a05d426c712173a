package com.tellelin.android.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashSet;

/**
 * <p>
 * Manager to handle the terms of service agreements for users
 * </p>
 */
public class UserAgreementsManager {
    private static final String LOG_TAG = UserAgreementsManager.class.getSimpleName();
    public static final String SEPARATOR = ";";

    private static final String PREFS_TOS_AGREED_KEY = "prefs_tos_agreed_key";

    private static UserAgreementsManager instance = null;

    private UserAgreementsManager() {
    }

    public static UserAgreementsManager getInstance() {
        if (instance == null) {
            instance = new UserAgreementsManager();
        }
        return instance;
    }

    /**
     * Add user to the preferences keeping track of user tos agreements
     *
     * @param context               {@link Context} of the application
     * @param email                 the email that needs to be added to the tos list
     * @param server                the server for the user
     * @param currentTermsOfService the current version of the terms of services
     */
    public void addUserToArrayTosAgreed(Context context, String email, String server, String currentTermsOfService) {
        Log.d(LOG_TAG, "Add user to tos list : " + email + " and for server : " + server + " for tos version : " +
                currentTermsOfService);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored set is copied, never edited in place, because the set returned by
        // getStringSet must not be modified. Writing back a new instance also makes the change
        // persist.
        HashSet<String> previousUserSet = (HashSet<String>) prefs.getStringSet(PREFS_TOS_AGREED_KEY, null);
        HashSet<String> newUserSet;
        if (previousUserSet == null) {
            newUserSet = new HashSet<>();
        } else {
            newUserSet = new HashSet<>(previousUserSet);
        }
        // Email, server and version are joined with ";", so a value containing ";" would shift the
        // fields when the entry is split.
        newUserSet.add(email + SEPARATOR + server + SEPARATOR + currentTermsOfService);

        prefs.edit().putStringSet(PREFS_TOS_AGREED_KEY, newUserSet).apply();

        Log.d(LOG_TAG, "User " + email + " added to the tos agreed list");
    }

    /**
     * Removes the agreement list when any stored entry's version differs from the current one. It
     * returns on the first entry that matches.
     */
    public void checkVersionTos(Context context, String currentTermsOfService) {
        Log.d(LOG_TAG, "Checking tos version" + currentTermsOfService);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        HashSet<String> userSet = (HashSet<String>) prefs.getStringSet(PREFS_TOS_AGREED_KEY, null);

        if (userSet == null || userSet.isEmpty()) {
            // No user has been added yet
            return;
        }

        for (String user : userSet) {
            // Each user is stored with this format "userEmail;server;version of the tos agreed"
            String[] line = user.split(SEPARATOR);
            // split never returns an empty array for a non-empty string. An entry with fewer than
            // three fields throws on line[2].
            if (line.length == 0) {
                continue;
            }
            if (!currentTermsOfService.equals(line[2])) {
                Log.d(LOG_TAG, "Tos version has changed, deleting tos users list");
                prefs.edit()
                        .remove(PREFS_TOS_AGREED_KEY)
                        .apply();
                // After the removal the loop keeps iterating over the set already read. Any later
                // entries trigger the same removal again.
                continue;
            }
            Log.d(LOG_TAG, "Tos version didn't change");
            return;
        }
    }

    /**
     * Return true if the user agreed the tos with the same version
     *
     * @param context               {@link Context} of the application
     * @param email                 the user email
     * @param server                the server for the user
     * @param currentTermsOfService the current version of the terms of services
     * @return true if the user agreed the tos with the same version
     */
    public boolean getTosAgreedFromUser(Context context, String email, String server, String currentTermsOfService) {
        Log.d(LOG_TAG, "Check tos for user : " + email + " and for server : " + server + " for tos version : " +
                currentTermsOfService);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        HashSet<String> userSet = (HashSet<String>) prefs.getStringSet(PREFS_TOS_AGREED_KEY, null);

        if (userSet == null || userSet.isEmpty()) {
            // No user has been added yet
            return false;
        }

        // Counts only an exact match of email, server and version. An entry for the same user with
        // an older version does not count.
        boolean hasUserAcceptedCurrentTos = false;
        for (String user : userSet) {
            if (user.isEmpty()) {
                continue;
            }
            // Each user is stored with this format "userEmail;server;version of the tos agreed"
            String[] line = user.split(SEPARATOR);
            // This assumes three fields. An entry with fewer than three throws
            // ArrayIndexOutOfBoundsException.
            String lineUser = line[0];
            String lineServer = line[1];
            String lineVersion = line[2];
            if (email.equals(lineUser) && server.equals(lineServer)) {
                // User already exists in the list
                if (currentTermsOfService.equals(lineVersion)) {
                    // current tos has already been agreed by the user
                    Log.d("TosPreferences", "User has already agreed tos version : " + currentTermsOfService);
                    hasUserAcceptedCurrentTos = true;
                }
            }
        }
        return hasUserAcceptedCurrentTos;
    }
}
