package com.tellelin.android.player;

import java.util.Date;

/**
 * Permet à l'utilisateur de reset la timeline à la date de l'évènement à compter d'un certain delay.
 * **/

class PlayerFragmentReloadTimelineEventRunnable implements Runnable{

    /**
     * Timeline milliseconds delay
     **/
    private static final long TIMELINE_DELAY = 21600000;     /// 6 hours of timeline affichage

    private final PlayerFragment fragment;

    PlayerFragmentReloadTimelineEventRunnable(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The timeline ends 6 hours (21,600,000 ms) after the event. For example, an event at 10:00
     * gives an end date of 16:00.
     */
    @Override
    public void run() {
        // Lancement de la timeline à la date de l'évènement
        // Et non pas à compter de la date du moment...
        fragment.reloadTimelineWidthEndDate(new Date(fragment.eventDateMillis + TIMELINE_DELAY));
    }
}
