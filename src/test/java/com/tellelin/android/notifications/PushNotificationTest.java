/*
 * Tests push handling. Opening Home after login registers the device with GCM and with the server.
 * A GCM broadcast is sent to the app's receiver, and the service the receiver starts is then run
 * by hand to post a notification. The notification's content intent is replayed into a new Home,
 * which must forward to the player with the event's camera and time. With push turned off for the
 * device, the same message posts no notification.
 */
package com.tellelin.android.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tellelin.android.VmsTestBase;
import com.tellelin.android.csts.Csts;
import com.tellelin.android.home.HomeActivity;
import com.tellelin.android.player.PlayerActivity;
import com.tellelin.android.push.PushManager;
import com.tellelin.android.settings.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushNotificationTest extends VmsTestBase {

    /**
     * Fixed event time in epoch milliseconds; it is sent as a string in the message and expected
     * back unchanged as a long on the player intent.
     */
    private static final long EVENT_DATE = 1700000000000L;

    /** Opens Home after login and waits until it has registered the device for push. */
    private void openHomeRegistered() {
        logIn("operator@example.com", "operator-pass");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Registration finishes after setup returns, so PushManager is polled instead of being
        // checked right away.
        waitFor("the push registration", () -> PushManager.getInstance(context).isPushEnabled());
    }

    /** Delivers a GCM message to the app's receiver and runs the service it starts, as the system would. */
    private ShadowNotificationManager receive(String message) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(context.getPackageName())
                .putExtra("simple_message", message)
                .putExtra("severity", "WARNING")
                .putExtra("cameraId", "1")
                .putExtra("eventDateMillis", String.valueOf(EVENT_DATE));
        // Setting the package limits the broadcast to the app's own receiver.
        context.sendBroadcast(gcm);
        // Robolectric records the service the receiver starts but does not run it; peek waits for
        // it without taking it off the queue.
        waitFor("the receiver", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // Builds the service by hand and passes it the captured intent, so its work runs on the
        // test thread before the notifications are read.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void openingHomeRegistersTheDevice() throws Exception {
        openHomeRegistered();
        // The registration id is read back from GoogleCloudMessaging, and the server log must pair
        // it with the device id that PushManager keeps.
        String registrationId = GoogleCloudMessaging.getInstance(context).register();
        long deviceId = PushManager.getInstance(context).getDeviceId();
        assertTrue(server.log().contains("registerGcm device=" + deviceId + " registrationId=" + registrationId));
        assertTrue(server.deviceSettings().containsKey(deviceId));
    }

    @Test
    public void aMessageIsNotifiedAndOpensTheEventInThePlayer() {
        openHomeRegistered();
        ShadowNotificationManager notifications = receive("Motion at the door");
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Responda 113", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motion at the door", notification.extras.getString(Notification.EXTRA_TEXT));

        // getSavedIntent exposes the intent wrapped in the PendingIntent, which is what Home
        // receives when the notification is tapped.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class, opened).setup();
        // Home forwards to the player only after it starts up, so the test polls for a started
        // activity.
        waitFor("the player", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent player = nextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Csts.MediaType.EVENT, player.getSerializableExtra(PlayerActivity.BUNDLE_TAG_MEDIATYPE));
        // cameraId was sent as the string "1" but reaches the player as the long 1.
        assertEquals(1L, player.getLongExtra(PlayerActivity.BUNDLE_TAG_CAMERA_ID, -1));
        assertEquals(EVENT_DATE, player.getLongExtra("eventDateMillis", -1));
    }

    @Test
    public void withPushDisabledAMessageIsNotNotified() {
        openHomeRegistered();
        // Push is turned off after registration; receive still asserts that the service was
        // started, so only the posting of the notification is suppressed.
        PreferencesManager.getInstance(context).setPushEnabled(context, PushManager.getInstance(context).getDeviceId(), false);
        assertEquals(0, receive("Motion at the door").size());
    }
}
