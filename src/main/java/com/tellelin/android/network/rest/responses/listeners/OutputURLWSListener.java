package com.tellelin.android.network.rest.responses.listeners;

/**
 * Class that represents the get audio output URL webservice response listener.
 */
public interface OutputURLWSListener {

    /**
     * Called when the request for the audio output URL has been succesful.
     *
     * @param audioOutputURL the audio output URL
     */
    void onAudioOutputURLRetrievedSuccesfully(String audioOutputURL);

    /**
     * Called when the request for the audio output URL did not return the URL.
     */
    void onAudioOutputURLRetrievedFailure();

}
