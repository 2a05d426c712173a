/*
 * Lazily creates one shared wrapper around the system AudioManager, setting in-communication mode
 * only on the first getInstance call; toggleMutePlayer mutes or unmutes the music stream. Contexts
 * passed to later calls are ignored.
 */
package com.tellelin.android.player.managers;

import android.content.Context;
import android.media.AudioManager;

public class VPAudioManager {
    private static VPAudioManager instance = null;

    private AudioManager audioManager;

    private VPAudioManager() {}

    public static VPAudioManager getInstance(Context context) {
        if (instance == null) {
            instance = new VPAudioManager();
            instance.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            instance.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }

        return instance;
    }

    public void toggleMutePlayer(boolean mute) {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
    }

}
