package com.tellelin.android.player;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Permet de savoir si l'utilisateur a fait un simple click.
 *
 * **/

public class SingleTapDetector {

    // Listener
    OnSingleTapListener listener;
    // Reconnaissance basique de gesture
    private GestureDetector gestureDetector;

    /**
     * Constructeur du détecteur de gesture
     * @param context   Contexte permetant d'init le gestureDetector
     * @param listener  Listener appelé lors d'un simple click de l'utilisateur.
     */
    public SingleTapDetector(Context context, OnSingleTapListener listener) {
        // Wraps a GestureDetector so only confirmed single taps reach the listener. A tap that
        // becomes a double tap is not reported.
        this.listener = listener;

        gestureDetector = new GestureDetector(context, new SingleTapGestureListener(this));
    }

    /**
     * Méthode appelée lors d'un geste de l'utilisateur, transféré au gestureDetector
     * @param ev evenement de l'action de l'utilisateur
     * @return le résultat du gestureDetector pour cet évènement
     */
    public boolean onTouchEvent(MotionEvent ev) {
        // Must receive every event of a gesture, from down through up, or taps are not recognised.
        return gestureDetector.onTouchEvent(ev);
    }
}
