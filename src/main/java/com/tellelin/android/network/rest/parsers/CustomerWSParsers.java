package com.tellelin.android.network.rest.parsers;

import com.google.gson.Gson;
import com.tellelin.android.data.ScenarioTO;
import com.tellelin.android.network.rest.responses.data.ListScenarioTOResponse;

import java.util.List;

/**
 * <p>
 * Contains parsers for scenario webservice response.
 */
public class CustomerWSParsers {

    /**
     * Parse and return get activable scenarios response.
     *
     * @param jsonResponse The response to parse
     * @return The list of activable scenarios.
     */
    public static List<ScenarioTO> parseGetActivableScenariosResponse(String jsonResponse) {
        // Reads the same ListScenarioTOResponse shape as ScenarioWSParsers. A null or empty input
        // makes getData() below throw NullPointerException.
        Gson gson = new Gson();
        ListScenarioTOResponse listResponse = gson.fromJson(jsonResponse, ListScenarioTOResponse.class);
        return listResponse.getData();
    }
}
