/*
 * Stores username, email, server and last-login app version in one private SharedPreferences file,
 * and reads them back with fixed defaults. All writes go through a single editor created in the
 * constructor. Each setter puts one value and commits it synchronously, and clear removes every
 * key in the file.
 */
package com.tellelin.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesRepositoryImpl implements PreferencesRepository {

    /**
     * Returned by the string getters when a key has never been written or has been cleared.
     */
    public static final String DEFAULT_STRING = "";

    private static final String USERNAME_KEY = "username";
    private static final String EMAIL_KEY = "email";
    private static final String SERVER_KEY = "server";
    private static final String LAST_LOGIN_APP_VERSION_KEY = "lastLoginAppVersionKey";
    private static final String FILE_NAME = "Preferences";


    private final SharedPreferences sharedPreferences;
    /**
     * One editor is reused for every write; each put is committed straight away, so no change
     * waits in it between calls.
     */
    private final SharedPreferences.Editor editor;

    public PreferencesRepositoryImpl(Context context) {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    @Override
    public String getUsername() {
        return sharedPreferences.getString(USERNAME_KEY, DEFAULT_STRING);
    }

    @Override
    public String getEmail() {
        return sharedPreferences.getString(EMAIL_KEY, DEFAULT_STRING);
    }

    @Override
    public void setEmail(String email) {
        editor.putString(EMAIL_KEY, email);
        editor.commit();
    }

    @Override
    public String getServer() {
        return sharedPreferences.getString(SERVER_KEY, DEFAULT_STRING);
    }

    @Override
    public void setServer(String server) {
        editor.putString(SERVER_KEY, server);
        editor.commit();
    }

    @Override
    public int getLastLoginAppVersion() {
        // -1 marks that no version is stored yet, for example on first run or after clear().
        return sharedPreferences.getInt(LAST_LOGIN_APP_VERSION_KEY, -1);
    }

    @Override
    public void setLastLoginAppVersion(int lastLoginAppVersion) {
        editor.putInt(LAST_LOGIN_APP_VERSION_KEY, lastLoginAppVersion);
        editor.commit();
    }

    @Override
    public void clear() {
        // Removes all keys in this file, including username, which has no setter here.
        editor.clear();
        editor.commit();
    }
}
