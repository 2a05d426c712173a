package com.tellelin.android.player;

import android.view.MotionEvent;
import android.view.View;

/**
 * Permet de connaître l'interaction de l'utilisateur sur le {@link PlayerFragment}.
 * En effet le PlayerFragment contient normalement un objet {@link SurfaceView} qui contient le lecteur vidéo VLC.
 */
class PlayerFragmentSurfaceTouchListener implements View.OnTouchListener {
    /**
     * Forwards every surface touch to the single-tap detector and consumes it, so the detector
     * sees complete gestures.
     */
    private final PlayerFragment fragment;

    PlayerFragmentSurfaceTouchListener(PlayerFragment playerFragment) {
        this.fragment = playerFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.singleTapDetector.onTouchEvent(event);
        return true;
    }

}
