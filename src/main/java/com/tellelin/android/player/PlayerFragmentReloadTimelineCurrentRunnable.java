package com.tellelin.android.player;

import java.util.Date;

/**
 * Permet à l'utilisateur de reset la timeline à la date du moment.
 *
 * **/
class PlayerFragmentReloadTimelineCurrentRunnable implements Runnable {

    private final PlayerFragment fragment;

    PlayerFragmentReloadTimelineCurrentRunnable(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The timeline end date is the moment run executes, not the moment the runnable was
        // created.
        fragment.reloadTimelineWidthEndDate(new Date());
    }
}
