package com.tellelin.android.player;

/**
 * Interface entre le server service et le {@link PlayerFragment} au démarrage et l'arrêt de l'enregistrement.
 *
 * */
public interface RecordingServiceListener {

    /**
     * The flag tells whether the server accepted the start or stop request.
     */
    void handleRecordStart(boolean startOK);

    void handleRecordStop(boolean stopOK);

}
