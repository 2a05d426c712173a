package com.tellelin.android.player;

import java.util.Date;

/**
 * Permet d'avancer la timeline
 *
 * */
class PlayerFragmentAdvanceTimelineRunnable implements Runnable{

    private final PlayerFragment fragment;

    PlayerFragmentAdvanceTimelineRunnable(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Does nothing until a timeline time exists. Each run moves it forward one second, for
        // example 12:00:00 to 12:00:01, then updates the label, moves the timeline and looks up
        // the record.
        if (null != fragment.currentTimelineTime) {
            // Ajoute une seconde au temps courant de la timeline.
            fragment.currentTimelineTime = new Date(fragment.currentTimelineTime.getTime() + 1000);
            // Permet d'afficher effectivement ce temps actualisé
            fragment.timelinePlayTimeTV.setText(fragment.playTimeFormat.format(fragment.currentTimelineTime));
            // Permet de déplacer visuellement la timeline
            fragment.moveTimeline(fragment.currentTimelineTime);
            // Pemet de rechercher le record à la position de la timeline
            fragment.findRecordAtPosition(fragment.currentTimelineTime);
        }
    }
}
