/*
 * Turns a push intent handed over by GcmBroadcastReceiver into a system notification that opens
 * HomeActivity. onHandleIntent runs on the IntentService worker thread, stops early when
 * PushManager reports push disabled, reads the camera id, event time, message and severity from
 * the extras, fills defaults, and passes them to sendNotification. sendNotification builds the
 * notification with a severity-specific sound and a PendingIntent carrying the camera id, the push
 * flag and, for most messages, the event time. completeWakefulIntent, which releases the
 * receiver's wake lock, is called at the end of both branches of onHandleIntent.
 */
package com.tellelin.android.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.responda113.android.R;
import com.tellelin.android.home.HomeActivity;
import com.tellelin.android.push.PushManager;

/**
 * <p>
 * The {@link IntentService} that is being starts by the {@link GcmBroadcastReceiver} to handle the
 * push notification received from GCM.
 */
public class GcmIntentService extends IntentService {

    /**
     * These keys name extras both in the incoming push bundle and in the intent that HomeActivity
     * receives when the notification is tapped.
     */
    public static final String EVENT_DATE_MILLIS = "eventDateMillis";

    public static final String CAMERA_ID_KEY = "cameraId";

    public static final String WARN_TYPE_KEY = "severity";

    public static final String IS_PUSH_NOTIFICATION = "isPushNotification";

    /**
     * Matched as substrings of the message; such messages get no event date in the HomeActivity
     * intent.
     */
    public static final String CAMERA_LOST = "Camera(s) lost";

    public static final String CAMERA_BACK = "Camera(s) back";

    private static final String TAG = GcmIntentService.class.getSimpleName();

    private static final String SIMPLE_MESSAGE_KEY = "simple_message";

    /**
     * Constant names must equal the severity extra exactly, since valueOf is case-sensitive and
     * throws IllegalArgumentException on any other text.
     */
    enum SeverityType {
        INFORMATION,
        WARNING,
        ERROR
    }

    /**
     * Indexed by SeverityType.ordinal(), so this order must follow the enum order, and a new enum
     * constant needs a sound here or the lookup goes out of bounds.
     */
    private int[] vp_sounds = {
            R.raw.i,
            R.raw.w,
            R.raw.e
    };

    /**
     * IntentService uses this name for its worker thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!PushManager.getInstance(getApplicationContext()).isPushEnabled()) {
            Log.d(TAG, "The push setting is turned off");
            // The wake lock must be released even when nothing is shown, or the device would stay
            // awake.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        } else {
            Bundle extras = intent.getExtras();
            // -1 marks no camera; the catch keeps it when the extra is absent or not a number.
            long cameraId = -1;
            try {
                cameraId = Long.valueOf(extras.getString(CAMERA_ID_KEY));
            } catch (Exception e) {
                Log.e(TAG, "Unable to reaad cameraId from notification", e);
            }
            // getLong yields 0 when the extra is absent or not stored as a long; the string parse
            // below overrides it, so a string extra of "12345" gives 12345.
            long eventDateMillis = extras.getLong(EVENT_DATE_MILLIS);
            try {
                eventDateMillis = Long.valueOf(extras.getString(EVENT_DATE_MILLIS));
            } catch (Exception e) {
                Log.e(TAG, "Unable to reaad eventDateMillis from notification", e);
            }
            String msg = extras.getString(SIMPLE_MESSAGE_KEY);

            String warningType = extras.getString(WARN_TYPE_KEY);
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // Only non-empty bundles of GCM type MESSAGE are shown; other types just fall through
            // to the wake lock release.
            if (!extras.isEmpty()) {
                Log.d(TAG, "PN received here are the extras: " + extras.toString());
                String messageType = gcm.getMessageType(intent);

                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                    // 0 means no event time arrived, so the device clock is used instead.
                    if (eventDateMillis != 0) {
                        Log.d(TAG, "EventDate set in the notification payload");
                    } else {
                        Log.d(TAG, "EventDate set from the device current date");
                        eventDateMillis = System.currentTimeMillis();
                    }
                    // A camera id of 0 is treated like a missing one, leaving -1 in both cases.
                    if (cameraId == 0) {
                        Log.d(TAG, "No camera id found in the notification");
                        cameraId = -1;
                    }

                    SeverityType severityType = SeverityType.INFORMATION;
                    if ((warningType != null) && !warningType.isEmpty()) {
                        severityType = SeverityType.valueOf(warningType);
                    }
                    if ((msg != null) && !msg.isEmpty()) {
                        Log.d(TAG, "Send notifitcation with " + msg + " and cameraId: " + cameraId);
                        sendNotification(msg, cameraId, eventDateMillis, severityType);
                    } else {
                        Log.e(TAG, "No message in the notification. We don't show the notification");
                    }
                }
            }

            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Creates a PN and sends it to the Notification Service
     *
     * @param cameraId        The camera id
     * @param msg             The msg to display
     * @param eventDateMillis The event date time in millisecond
     */
    public void sendNotification(@NonNull String msg, Long cameraId, long eventDateMillis, SeverityType severityType) {
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);


        // Builder used for every notification except ERROR on Lollipop and later; BigTextStyle
        // shows the whole message when expanded, and the LED blinks 2000 ms on, 2000 ms off.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notif)
                        .setContentTitle(getApplicationName())
                        .setContentText(msg)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setColor(getResources().getColor(R.color.push_accent_color)) // setting the color
                        .setLights(getResources().getColor(R.color.push_led_color), 2000, 2000);

        Intent notificationIntent = new Intent(this, HomeActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity at the top of the task is reused
        // and gets the intent through onNewIntent.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        notificationIntent.putExtra(CAMERA_ID_KEY, cameraId);
        // A unique action makes each intent differ under filterEquals, so separate notifications
        // do not share one PendingIntent and its extras.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationIntent.putExtra(IS_PUSH_NOTIFICATION, true);
        if (!msg.contains(CAMERA_LOST) && !msg.contains(CAMERA_BACK)) {
            notificationIntent.putExtra(EVENT_DATE_MILLIS, eventDateMillis);
        }

        // The request code is the current time cast to int, another guard against PendingIntent
        // reuse.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                (int) System.currentTimeMillis(), notificationIntent, 0);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        // Off 0 ms, vibrate 500 ms, pause 200 ms, vibrate 500 ms.
        long[] pattern = {0, 500, 200, 500};
        mBuilder.setVibrate(pattern);
        mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + vp_sounds[severityType.ordinal()]));

        // Variant with a "See ..." action and high priority, posted only for ERROR severity on
        // Lollipop and later.
        Notification notification = new NotificationCompat.Builder(GcmIntentService.this)
                .setContentTitle(getApplicationName())
                .setContentText(msg)
                .setSmallIcon(R.drawable.ic_notif)
                .setColor(getResources().getColor(R.color.push_accent_color))
                .setAutoCancel(true)
                .addAction(android.R.drawable.ic_menu_view, "See ...", contentIntent)
                .setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVibrate(pattern)
                .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + vp_sounds[severityType.ordinal()]))
                .build();

        // The notification id is the event time truncated to int, so two pushes with the same
        // eventDateMillis replace each other rather than stacking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (severityType.name().equals("ERROR")) {
                mNotificationManager.notify((int) eventDateMillis, notification);
            } else {
                mNotificationManager.notify((int) eventDateMillis, mBuilder.build());
            }
        } else {
            mNotificationManager.notify((int) eventDateMillis, mBuilder.build());
        }
    }

    private String getApplicationName() {
        // Reads the label from the string resource named in the manifest's application label.
        return getResources().getString(getApplication().getApplicationInfo().labelRes);
    }
}
