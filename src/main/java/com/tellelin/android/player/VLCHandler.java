/*
 * Receives VLC player events as Messages on the thread of the Looper this handler is bound to, and
 * forwards them to a MediaPlayerListener. Size-change messages carry width and height in arg1 and
 * arg2; every other message carries an event code in its Bundle under "event". Only the pause,
 * end, error and position events reach the listener; opening, buffering, playing and video output
 * events are just logged.
 */
package com.tellelin.android.player;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tellelin.android.player.managers.PlayerManager;

import org.videolan.libvlc.EventHandler;

import java.lang.ref.WeakReference;

/**
 *
 * Handler sur les évènements du lecteur VLC, transmis au {@link MediaPlayerListener}.
 *
 * Cette classe est un handler car les changements Ui doivent etre effectué sur le thread ui.
 */

public class VLCHandler extends Handler {

    /**
     * Tag logs
     **/
    private static String TAG_LOGS = VLCHandler.class.getSimpleName();

    /**
     * A weak reference keeps queued messages from holding the listener in memory after it is gone.
     */
    private WeakReference<MediaPlayerListener> mOwner;

    public VLCHandler(MediaPlayerListener owler) {
        mOwner = new WeakReference< MediaPlayerListener >(owler);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the listener has been collected, incoming messages are ignored.
        MediaPlayerListener o = mOwner.get();
        if (o != null) {
            // what == -1 : demande de redimensionnement (arg1 = largeur, arg2 = hauteur)
            if(msg.what == PlayerManager.VIDEO_SIZE_CHANGED) {
                // Any exception from resizing is logged and swallowed, so later messages are still
                // processed.
                try {
                    o.setSurfaceViewSize(msg.arg1, msg.arg2);
                }catch (Exception e){
                    Log.e(TAG_LOGS, " I FOUND THE PROBLEM !", e);
                }
            }else {
                // The event code is read from the message's Bundle; codes not listed below are
                // ignored.
                switch (msg.getData().getInt("event")) {
                    case EventHandler.MediaPlayerOpening:
                        Log.v(TAG_LOGS,"EventHandler MediaPlayerOpening");
                        break;
                    case EventHandler.MediaPlayerBuffering:
                        Log.v(TAG_LOGS,"EventHandler MediaPlayerBuffering");
                        break;
                    case EventHandler.MediaPlayerPlaying:
                        Log.v(TAG_LOGS,"EventHandler MediaPlayerPlaying");
                        break;
                    case EventHandler.MediaPlayerPaused:
                        Log.v(TAG_LOGS,"EventHandler MediaPlayerPaused");
                        o.onMediaPlayerPaused();
                        break;
                    case EventHandler.MediaPlayerEndReached:
                        Log.v(TAG_LOGS,"EventHandler MediaPlayerEndReached");
                        o.onMediaPlayerEndReached();
                        break;
                    case EventHandler.MediaPlayerEncounteredError:
                        Log.v(TAG_LOGS,"EventHandler MediaPlayerEncounteredError");
                        o.onMediaPlayerEncounteredError();
                        break;
                    case EventHandler.MediaPlayerPositionChanged:
                        // Position changes are forwarded without logging, unlike the other
                        // forwarded events.
                        o.onMediaPlayerPositionChanged();
                        break;
                    case EventHandler.MediaPlayerVout:
                        Log.v(TAG_LOGS,"EventHandler MediaPlayerVout");
                        break;
                    default:break;
                }
            }
        }
    }
}
