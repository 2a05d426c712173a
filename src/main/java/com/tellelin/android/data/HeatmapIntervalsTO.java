package com.tellelin.android.data;

import java.util.List;

/**
 * The heatmap periods a camera offers, in seconds. Filled by Gson.
 */
public class HeatmapIntervalsTO {

    /**
     * Null when the JSON has no intervalsInSeconds key. The values are seconds, not milliseconds.
     */
    private List<Long> intervalsInSeconds;

    public List<Long> getIntervalsInSeconds() {
        return intervalsInSeconds;
    }
}
