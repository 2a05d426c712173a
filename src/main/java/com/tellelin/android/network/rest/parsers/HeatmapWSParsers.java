package com.tellelin.android.network.rest.parsers;

import com.google.gson.Gson;
import com.tellelin.android.data.HeatmapIntervalsTO;
import com.tellelin.android.network.rest.responses.data.HeatmapIntervalsTOResponse;

/**
 * <p>
 * Contains parsers for heatmap webservice response.
 */
public class HeatmapWSParsers {

    /**
     * Parse and return get heatmap intervals response.
     *
     * @param jsonResponse The response to parse
     * @return The heatmap intervals.
     */
    public static HeatmapIntervalsTO parseHeatmapIntervalsTOResponse(String jsonResponse) {
        // A null or empty input leaves intervalsResponse null, so the next call throws
        // NullPointerException.
        Gson gson = new Gson();
        HeatmapIntervalsTOResponse intervalsResponse = gson.fromJson(jsonResponse,
                HeatmapIntervalsTOResponse.class);
        // Null when the server omits "data".
        return intervalsResponse.getData();
    }
}
