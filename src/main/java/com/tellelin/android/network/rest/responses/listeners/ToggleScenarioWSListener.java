package com.tellelin.android.network.rest.responses.listeners;

import android.support.annotation.NonNull;

/**
 * Class that represents the scenario activation/deactivation webservice response listener.
 */
public interface ToggleScenarioWSListener {

    /**
     * Called when the scenario was successfully actived.
     * @param message the message to display
     */
    void onScenariosActivedSuccessfully(@NonNull String message);

    /**
     * Called when the activation of the scenario failed.
     * @param message the message to display
     */
    void onActivateFailure(@NonNull String message);

    /**
     * Called when the deactivation of the scenario was successful.
     * @param message the message to display
     */
    void onScenariosDeactivedSuccessfully(@NonNull String message);

    /**
     * Called when the deactivation of the scenario failed.
     * @param message the message to display
     */
    void onDeactivateFailure(@NonNull String message);
}
