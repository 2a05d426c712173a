package com.tellelin.android.player;

/**
 * Code déclenché lorsqu'un utilisateur clic sur le temps de la timeline.
 * Cache la timeline et recherche le record à la position courante.
 */
class PlayerFragmentSeekRunnable implements Runnable {
    private final PlayerFragment fragment;

    PlayerFragmentSeekRunnable(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The seek bar is hidden first, then the record is looked up at currentTimelineTime, the time
     * the user left the timeline on.
     */
    @Override
    public void run() {
        // Cache la timeline
        fragment.setSeekTimeBarVisibility(false);
        // Récupère le record présent dans la timeline à la position courante.
        fragment.findRecordAtPosition(fragment.currentTimelineTime);
    }
}
