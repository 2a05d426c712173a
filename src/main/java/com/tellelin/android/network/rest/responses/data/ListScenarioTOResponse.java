package com.tellelin.android.network.rest.responses.data;

import com.tellelin.android.data.ScenarioTO;

import java.util.List;

/**
 * <p>
 * This class represents a response with a list of {@link com.tellelin.android.data.ScenarioTO}
 * as payload.
 */
public class ListScenarioTOResponse extends BaseResponse {

    /**
     * Gson fills this from the JSON "data" array, so the field name must stay "data".
     */
    private List<ScenarioTO> data;

    /**
     * Get the list of scenario objects.
     *
     * @return the list of scenario objects
     */
    public List<ScenarioTO> getData() {
        // Null, not empty, when "data" was missing.
        return data;
    }

    /**
     * Set the list of scenario objects
     *
     * @param data the list of scenario objects to set
     */
    public void setData(List<ScenarioTO> data) {
        this.data = data;
    }
}
