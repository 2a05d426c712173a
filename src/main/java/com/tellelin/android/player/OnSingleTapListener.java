package com.tellelin.android.player;

import android.view.MotionEvent;

/**
 * Interface de communication entre le {@link PlayerFragment} et le {@link SingleTapDetector}.
 * **/

public interface OnSingleTapListener {

    /**
     * Déclenchée si l'utilisateur fait un simple click sur le lecteur vidéo.
     * **/
    boolean onSingleTapConfirmed(MotionEvent event);
}
