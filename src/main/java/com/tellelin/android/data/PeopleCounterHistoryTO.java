package com.tellelin.android.data;

/**
 * How many people went in and out, as the people counter reports it. Filled by Gson.
 */
public class PeopleCounterHistoryTO {

    /**
     * Missing keys leave 0, so an absent count cannot be told from a count of 0.
     */
    private long in;
    private long out;

    public long getIn() {
        return in;
    }

    public long getOut() {
        return out;
    }
}
