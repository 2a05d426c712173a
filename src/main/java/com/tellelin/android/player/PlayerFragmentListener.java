package com.tellelin.android.player;

/**
 * Interface entre {@link PlayerActivity} et le {@link PlayerFragment}.
 * Utilisée pour afficher une OkAlert et pour positionner le résultat de l'activité.
 */
public interface PlayerFragmentListener {

    /**
     * Appelée lorsque les élements du lecteur ont été relachés.
     * */
    void onMemoryReleased();

    /**
     * Lets the fragment ask its host activity for fullscreen and for an OK alert.
     */
    void modeFullScreen();
    void showOkAlert(int resId);
}
