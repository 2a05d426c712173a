package com.tellelin.android.network.rest.responses.data;

import com.tellelin.android.data.HeatmapIntervalsTO;

/**
 * <p>
 * This class represents a response with a {@link com.tellelin.android.data.HeatmapIntervalsTO}
 * as payload.
 */
public class HeatmapIntervalsTOResponse extends BaseResponse {

    /**
     * Gson fills this from the JSON "data" field, so the field name matters.
     */
    private HeatmapIntervalsTO data;

    /**
     * Get the heatmap intervals
     *
     * @return the heatmap intervals
     */
    public HeatmapIntervalsTO getData() {
        // Null when the response carried no "data".
        return data;
    }

    /**
     * Set the heatmap intervals
     *
     * @param data the heatmap intervals to set
     */
    public void setData(HeatmapIntervalsTO data) {
        this.data = data;
    }
}
