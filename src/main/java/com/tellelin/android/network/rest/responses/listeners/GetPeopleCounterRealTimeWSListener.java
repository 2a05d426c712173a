package com.tellelin.android.network.rest.responses.listeners;

import android.support.annotation.NonNull;

import com.tellelin.android.data.PeopleCounterHistoryTO;

/**
 * Class that represents the people counter real time data webservice response listener.
 */
public interface GetPeopleCounterRealTimeWSListener {

    /**
     * Called when the get real time data was successful.
     *
     * @param peopleCounterHistoryTO real time data
     */
    void onGetRealTimeDataSuccesfully(@NonNull PeopleCounterHistoryTO peopleCounterHistoryTO);

    /**
     * Called when the get real time data fails.
     */
    void onGetRealTimeDataFailure();
}
