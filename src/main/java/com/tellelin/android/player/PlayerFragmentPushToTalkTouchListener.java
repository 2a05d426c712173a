package com.tellelin.android.player;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

/**
 * Permet de gérer le push to talk
 *      - quand l'utilisateur appuie sur le bouton initialise le {@link PushToTalkManager}
 *          * et commence l'animation du bouton micro
 *      - quand l'utilisateur relache le bouton, arrête l'enregistrement
 * */

class PlayerFragmentPushToTalkTouchListener implements View.OnTouchListener {
    private final PlayerFragment fragment;

    PlayerFragmentPushToTalkTouchListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press starts a push-to-talk session for the current camera before the animation
        // starts. The matching release, or a cancelled gesture, calls closeAudioRecord.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d(fragment.TAG_LOGS, "Button micro pressed");
            // Initialisation du PushToTalkManager
            fragment.pushToTalkManager.init(fragment.camera);

            fragment.startMicroBtn.setPressed(true);
            // The mic image pulses: each 1 s cycle plays forward, then reverses, and repeats until
            // release.
            fragment.recordingAnim.setDuration(1000);
            fragment.recordingAnim.setRepeatCount(Animation.INFINITE);
            fragment.recordingAnim.setRepeatMode(Animation.REVERSE);
            fragment.pttImageView.setAnimation(fragment.recordingAnim);
            fragment.pttImageView.setVisibility(View.VISIBLE);
            fragment.recordingAnim.startNow();

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            Log.d(fragment.TAG_LOGS, "Button micro released");

            fragment.pushToTalkManager.closeAudioRecord();

            fragment.startMicroBtn.setPressed(false);
            // A repeat count of 0 stops the looping. The image is hidden at the same time.
            fragment.recordingAnim.setRepeatCount(0);
            fragment.pttImageView.setVisibility(View.GONE);
        }
        // The event is always consumed so that this listener also receives the up event.
        return true;
    }

}
