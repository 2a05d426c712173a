package com.tellelin.android.player;

import java.util.Date;

/**
 * Permet à l'utilisateur de reset la timeline à la date d'aujourd'hui.
 *
 * **/
class PlayerFragmentReloadTimelineNowRunnable implements Runnable{

    private final PlayerFragment fragment;

    PlayerFragmentReloadTimelineNowRunnable(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The end date is taken when run executes, so a delayed post still uses the current time.
        fragment.reloadTimelineWidthEndDate(new Date());
    }
}
