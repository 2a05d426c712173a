package com.tellelin.android.network.rest.responses.listeners;

import android.support.annotation.NonNull;

/**
 * Class that represents the scenario activation/deactivation webservice response listener.
 */
public interface ToggleScenarioWSListener {

    /**
     * Called when the scenario was successfully actived.
     * @param scenarioPrefKey the key of the scenario's preference
     */
    void onScenariosActivedSuccessfully(@NonNull String scenarioPrefKey);

    /**
     * Called when the activation of the scenario failed.
     * @param scenarioPrefKey the key of the scenario's preference
     */
    void onActivateFailure(@NonNull String scenarioPrefKey);

    /**
     * Called when the deactivation of the scenario was successful.
     * @param scenarioPrefKey the key of the scenario's preference
     */
    void onScenariosDeactivedSuccessfully(@NonNull String scenarioPrefKey);

    /**
     * Called when the deactivation of the scenario failed.
     * @param scenarioPrefKey the key of the scenario's preference
     */
    void onDeactivateFailure(@NonNull String scenarioPrefKey);
}
