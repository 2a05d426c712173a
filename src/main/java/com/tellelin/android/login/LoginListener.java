/*
 * Callbacks a form login reports back to, one for each outcome.
 */
package com.tellelin.android.login;

public interface LoginListener {
    void onLoginSuccessful();

    void onLoginFailure();

    void onCredentialsNotSaved();
}
