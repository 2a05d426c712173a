/*
 * Handles a tap on a record row: when the device is online it passes the tapped RecordDTO to the
 * fragment's host listener, otherwise it only shows a no-network alert.
 */
package com.tellelin.android.home;

import android.view.View;
import android.widget.AdapterView;

import com.responda113.android.R;
import com.tellelin.android.data.RecordDTO;
import com.tellelin.android.ui.OkAlert;

/**
 * Click listener on a Record from the list
 *
 * @see RecordListFragment
 */
class RecordItemClickListener implements
        AdapterView.OnItemClickListener {

    final RecordListFragment fragment;

    RecordItemClickListener(RecordListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (fragment.isNetworkAvailable()) {
            // The cast holds because the fragment fills the list's adapter only with RecordDTO
            // items.
            RecordDTO clickedVideo = (RecordDTO) adapterView.getItemAtPosition(position);
            fragment.mListener.onRecordSelected(clickedVideo);
        } else {
            new OkAlert(fragment.getActivity(), R.string.no_network_connection, false);
        }
    }

}
