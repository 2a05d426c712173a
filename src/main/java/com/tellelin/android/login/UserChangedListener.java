package com.tellelin.android.login;

/**
 * <p>
 * A interface used to listen the changes in user account manager
 * </p>
 */

public interface UserChangedListener {
    /**
     * Notified when the current user's account information changes or can no longer be obtained.
     */
    void onUserInfoUpdated();

    void onUserInfoUnavailable();
}
