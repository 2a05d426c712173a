/*
 * Callbacks that receive lists of RecordDTO from two separate record requests.
 */
package com.tellelin.android.home;

import com.tellelin.android.data.RecordDTO;

import java.util.ArrayList;

public interface GetRecordListListener {

    void handleRecordsList(ArrayList<RecordDTO> listRecords);

    void handleRecordsListForOrganizationsByLimit(ArrayList<RecordDTO> listRecords);
}
