package com.tellelin.android.preferences;

/**
 * Storage contract for the user settings; only the username has no setter, so it can be read here
 * but never written through it.
 */
public interface PreferencesRepository {

    /**
     * Obtains the stored username.
     *
     * @return A string with the stored username.
     */
    String getUsername();

    /**
     * Obtains the stored email.
     *
     * @return A string with the stored email.
     */
    String getEmail();

    /**
     * Saves an email.
     *
     * @param email The email to store.
     */
    void setEmail(String email);

    /**
     * Obtains the saved server.
     *
     * @return A string with the stored server.
     */
    String getServer();

    /**
     * Sets the server.
     *
     * @param server The server to store.
     */
    void setServer(String server);

    /**
     * Returns the app version on the last login.
     *
     * @return The last login's app version.
     */
    int getLastLoginAppVersion();

    /**
     * Sets the last login app version.
     *
     * @param appVersion The app version that logged in.
     */
    void setLastLoginAppVersion(int appVersion);

    /**
     * Clears all shared preferences.
     */
    void clear();
}
