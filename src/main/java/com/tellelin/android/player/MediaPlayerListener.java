package com.tellelin.android.player;

/**
 * Interface entre le {@link PlayerFragment} et le lecteur vidéo VLC.
 * Permet ainsi d'intercepter certains callback et d'agir en conséquence sans avoir un accès forcement directe au lecteur VLC.
 *
 * */
public interface MediaPlayerListener {

    /**
     * Déclenchée au changement de position de lecture.
     * */
    void onMediaPlayerPositionChanged();

    /**
     * Déclenchée lorsque le lecteur vidéo est en pause.
     * */
    void onMediaPlayerPaused();

    /**
     * Déclenchée lorsque le lecteur vidéo est arrivée à la fin.
     * **/
    void onMediaPlayerEndReached();

    /**
     * Déclenchée lorsque le lecteur vidéo a rencontré une erreur.
     * */
    void onMediaPlayerEncounteredError();

    /**
     * Déclenchée pour redimensionner la zone ou est affichée le lecteur vidéos.
     * @param width la largeur du surface view
     * @param height la hauteurs du surfaceView
     * **/
    void setSurfaceViewSize(int width, int height);
}
