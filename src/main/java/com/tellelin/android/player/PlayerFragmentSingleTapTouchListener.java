package com.tellelin.android.player;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gestionnaire appelé dès que l'utilisateur touche le {@link PlayerFragment}.
 * Transmet l'évènement au détecteur de simple click.
 *
 * */
class PlayerFragmentSingleTapTouchListener implements View.OnTouchListener {
    private final PlayerFragment fragment;

    PlayerFragmentSingleTapTouchListener(PlayerFragment playerFragment) {
        this.fragment = playerFragment;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        fragment.singleTapDetector.onTouchEvent(event);
        // Every touch is consumed so the gesture detector keeps receiving the rest of the
        // sequence, including the up event a tap needs.
        return true;
    }

}
