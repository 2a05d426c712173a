package com.tellelin.android.network.rest.parsers;

import com.google.gson.Gson;
import com.tellelin.android.data.ScenarioTO;
import com.tellelin.android.network.rest.responses.data.ListScenarioTOResponse;
import com.tellelin.android.network.rest.responses.data.ScenarioTOResponse;

import java.util.List;

/**
 * <p>
 * Contains parsers for scenario webservice response.
 */
public class ScenarioWSParsers {

    /**
     * Parse and return scenario list response.
     *
     * @param jsonResponse The response to parse
     * @return The list of {@link ScenarioTO}.
     */
    public static List<ScenarioTO> parseListScenarioTOResponse(String jsonResponse) {
        // A null or empty input gives a null response object, and getData() then throws
        // NullPointerException.
        Gson gson = new Gson();
        ListScenarioTOResponse listResponse = gson.fromJson(jsonResponse, ListScenarioTOResponse.class);
        // Null when the body has no "data" list. It is not an empty list.
        return listResponse.getData();
    }

    /**
     * Parse and return a scenario response.
     *
     * @param jsonResponse The response to parse
     * @return The {@link com.tellelin.android.data.ScenarioTO} instance.
     */
    public static ScenarioTO parseScenarioTOResponse(String jsonResponse) {
        // Same null behaviour as the list parser above.
        Gson gson = new Gson();
        ScenarioTOResponse scenarioResponse = gson.fromJson(jsonResponse, ScenarioTOResponse.class);
        return scenarioResponse.getData();
    }
}
