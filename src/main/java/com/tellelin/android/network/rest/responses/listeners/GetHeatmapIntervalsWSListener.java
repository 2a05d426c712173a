package com.tellelin.android.network.rest.responses.listeners;

import android.support.annotation.NonNull;

import com.tellelin.android.data.HeatmapIntervalsTO;

/**
 * Class that represents the get heatmap intervals webservice response listener.
 */
public interface GetHeatmapIntervalsWSListener {

    /**
     * Called when the get heatmap intervals webservice call was successful.
     * @param heatmapIntervals The heatmap intervals
     */
    void onGetHeatmapIntervalsSuccesfully(@NonNull HeatmapIntervalsTO heatmapIntervals);

    /**
     * Called when the get heatmap intervals webservice call fails.
     */
    void onGetHeatmapIntervalsFailure();
}
