/*
 * GCMHelper.registerInBackground casts its activity to this and passes the registration id, or
 * null.
 */
package com.tellelin.android.notifications;

public interface GCMCallback {
    void sendRegistrationIdToBackend(String regid);
}
