package com.tellelin.android.network.rest.responses.listeners;

import android.support.annotation.NonNull;

import com.tellelin.android.data.ScenarioTO;

import java.util.List;

/**
 * Class that represents the get activable scenarios webservice response listener.
 */
public interface GetActivableScenariosWSListener {

    /**
     * Called when the get activable scenarios webservice call was successful.
     * @param scenarios The list of activable scenarios
     */
    void onGetActivableScenariosSuccesfully(@NonNull List<ScenarioTO> scenarios);

    /**
     * Called when the get activable scenarios webservice call fails.
     */
    void onGetActivableScenariosFailure();
}
