/*
 * Forwards each received push intent to GcmIntentService while holding a wake lock, so the device
 * stays awake until that service calls completeWakefulIntent.
 */
package com.tellelin.android.notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * This {@link android.content.BroadcastReceiver} starts a {@link android.app.Service} to handle the
 * incoming push notification.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = context.getPackageName();
        String service = GcmIntentService.class.getName();
        ComponentName comp = new ComponentName(packageName, service);
        // setComponent retargets the received intent itself at the service, so the push extras
        // travel with it, and startWakefulService takes the wake lock.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
