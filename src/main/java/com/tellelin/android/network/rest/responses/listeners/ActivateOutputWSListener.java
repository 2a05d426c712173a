package com.tellelin.android.network.rest.responses.listeners;

/**
 * Class that represents the output activation webservice response listener.
 */
public interface ActivateOutputWSListener {

    /**
     * Called when the output was successfully activated.
     */
    void onOutputActivatedSuccesfully();

    /**
     * Called when the output was not activated.
     */
    void onOutputActivatedFailure();
}
