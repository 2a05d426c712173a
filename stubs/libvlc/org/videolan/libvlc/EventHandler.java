// Stands in for libvlc: passes player events to the registered handlers.
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EventHandler {

    // Event codes, sent under the "event" key of the message data.
    public static final int MediaPlayerOpening = 258;
    public static final int MediaPlayerBuffering = 259;
    public static final int MediaPlayerPlaying = 260;
    public static final int MediaPlayerPaused = 261;
    public static final int MediaPlayerStopped = 262;
    public static final int MediaPlayerEndReached = 265;
    public static final int MediaPlayerEncounteredError = 266;
    public static final int MediaPlayerPositionChanged = 268;
    public static final int MediaPlayerVout = 274;

    private static EventHandler instance;

    private final ArrayList<Handler> handlers = new ArrayList<Handler>();

    private EventHandler() {
    }

    public static EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }

    public void addHandler(Handler handler) {
        handlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    // Sends the event to every registered handler; each handles it on its own looper.
    void callback(int event) {
        for (Handler handler : handlers) {
            // Only the event code goes in the bundle; libvlc's events can carry further values in
            // it.
            Bundle data = new Bundle();
            data.putInt("event", event);
            Message msg = Message.obtain(handler);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }
}
