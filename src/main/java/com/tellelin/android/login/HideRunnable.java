/*
 * Marks the splash delay as over and lets the launcher move on if login also finished.
 */
package com.tellelin.android.login;

class HideRunnable implements Runnable {

    final LauncherActivity activity;

    HideRunnable(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.isDelayEnded = true;
        activity.startNextActivity();
    }
}
