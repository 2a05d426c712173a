/*
 * Turns a JSON people counter history response into its payload by letting Gson fill a
 * PeopleCounterHistoryTOResponse and returning its data field.
 */
package com.tellelin.android.network.rest.parsers;

import com.google.gson.Gson;
import com.tellelin.android.data.PeopleCounterHistoryTO;
import com.tellelin.android.network.rest.responses.data.PeopleCounterHistoryTOResponse;

/**
 * <p>
 * Contains parsers for people counter webservice response.
 */
public class PeopleCounterWSParsers {

    public static PeopleCounterHistoryTO parsePeopleCounterHistoryResponse(String jsonResponse) {
        Gson gson = new Gson();
        PeopleCounterHistoryTOResponse peopleCounterHistoryTOResponse =
                gson.fromJson(jsonResponse, PeopleCounterHistoryTOResponse.class);
        // Gson returns null for null or empty input, so such input makes this call throw.
        return peopleCounterHistoryTOResponse.getData();
    }
}
