package com.tellelin.android.network.rest.responses.data;

import com.tellelin.android.data.ScenarioTO;

/**
 * <p>
 * This class represents a response with a {@link com.tellelin.android.data.ScenarioTO}
 * as payload.
 */
public class ScenarioTOResponse extends BaseResponse {

    /**
     * Gson maps the JSON "data" object here, so the field name matters.
     */
    private ScenarioTO data;

    /**
     * Get the scenario object.
     *
     * @return the scenario object
     */
    public ScenarioTO getData() {
        // Null when "data" was absent.
        return data;
    }

    /**
     * Set the scenario object
     *
     * @param data the scenario object to set
     */
    public void setData(ScenarioTO data) {
        this.data = data;
    }
}
