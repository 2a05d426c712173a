/*
 * Turns confirmed single taps from a GestureDetector into a call on the owning detector's
 * listener.
 */
package com.tellelin.android.player;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Permet d'écouter les gestures de simple click.
 */
class SingleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

    final SingleTapDetector detector;

    SingleTapGestureListener(SingleTapDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The listener's boolean result is not used; the tap is always reported as consumed.
        detector.listener.onSingleTapConfirmed(e);
        return true;
    }
}
