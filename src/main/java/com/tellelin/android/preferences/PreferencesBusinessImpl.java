/*
 * Passes every preference read and write straight through to a repository that it builds from the
 * given Context. It adds no logic of its own, so defaults and commit behaviour come from that
 * repository.
 */
package com.tellelin.android.preferences;

import android.content.Context;

public class PreferencesBusinessImpl implements PreferencesBusiness {

    private PreferencesRepository preferences;

    public PreferencesBusinessImpl(Context context) {
        // Each instance creates its own repository, but PreferencesRepositoryImpl always opens the
        // same named file, so all instances see the same stored values.
        preferences = new PreferencesRepositoryImpl(context);
    }

    @Override
    public String getUsername() {
        return preferences.getUsername();
    }

    @Override
    public String getEmail() {
        return preferences.getEmail();
    }

    @Override
    public void setEmail(String email) {
        preferences.setEmail(email);
    }

    @Override
    public String getServer() {
        return preferences.getServer();
    }

    @Override
    public void setServer(String server) {
        preferences.setServer(server);
    }

    @Override
    public int getLastLoginAppVersion() {
        return preferences.getLastLoginAppVersion();
    }

    @Override
    public void setLastLoginAppVersion(int appVersion) {
        preferences.setLastLoginAppVersion(appVersion);
    }

    @Override
    public void clear() {
        preferences.clear();
    }
}
