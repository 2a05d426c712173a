// Stands in for Google Play services' GCM: registration gives an id made once for this app
// install, and GCM RECEIVE broadcasts are reported as data messages.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final String PREFERENCES_NAME = "gcm_stand_in";

    private static final String KEY_REGISTRATION_ID = "registration_id";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    // Returns the id of this install, made and stored on the first call.
    public String register(String... senderIds) throws IOException {
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String registrationId = prefs.getString(KEY_REGISTRATION_ID, null);
            if (registrationId == null) {
                // A random local id in this stub; Play services gets the id from the GCM servers.
                registrationId = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
            }
            return registrationId;
        }
    }

    // MESSAGE_TYPE_MESSAGE for a GCM RECEIVE broadcast, null for any other intent.
    public String getMessageType(Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            return MESSAGE_TYPE_MESSAGE;
        }
        return null;
    }
}
