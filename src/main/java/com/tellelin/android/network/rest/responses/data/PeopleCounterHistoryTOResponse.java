package com.tellelin.android.network.rest.responses.data;

import com.tellelin.android.data.PeopleCounterHistoryTO;

/**
 * Class that represents the people counter history response.
 */
public class PeopleCounterHistoryTOResponse extends BaseResponse {

    /**
     * Gson fills this from the JSON "data" field, so the field name must stay "data".
     */
    private PeopleCounterHistoryTO data;

    /**
     * Get the people counter history.
     *
     * @return the people counter history
     */
    public PeopleCounterHistoryTO getData() {
        // Null if the JSON had no "data".
        return data;
    }

    /**
     * Set the people counter history.
     *
     * @param data the people counter history to set
     */
    public void setData(PeopleCounterHistoryTO data) {
        this.data = data;
    }
}
