/*
 * Turns a swipe on the record list into a new load, which the fragment skips while one is running.
 */
package com.tellelin.android.home;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

/**
 * @see RecordListFragment
 */
class RecordListRefreshListener implements
        OnRefreshListener {

    final RecordListFragment fragment;

    RecordListRefreshListener(RecordListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadRecordsData();
    }

}
