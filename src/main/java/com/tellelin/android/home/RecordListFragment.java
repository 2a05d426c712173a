/*
 * Shows the current user's records in a pull-to-refresh list, fetched through a RecordService
 * either in full or for the selected group ids. A load starts from initFragment or a swipe, and
 * runs only when the device is online, a current user exists and no earlier request is pending,
 * which isLoading tracks. The service answers through handleRecordsList or
 * handleRecordsListForOrganizationsByLimit, which fill or empty the shared adapter and report
 * empty or failed results to the host. The host activity must implement
 * RecordListFragmentListener, and recordService is only set after onResume.
 */
package com.tellelin.android.home;

import android.app.ListFragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.responda113.android.R;
import com.tellelin.android.data.RecordDTO;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.NetworkConnectivityManager;
import com.tellelin.android.soap.service.RecordService;
import com.tellelin.android.soap.service.RecordServiceImpl;
import com.tellelin.android.ui.OkAlert;

import java.util.ArrayList;
import java.util.List;

public class RecordListFragment extends ListFragment implements
        GetRecordListListener {
    /**
     * Host activity, set in newInstance and onAttach and cleared in onDetach; package-visible so
     * the click listener can reach it.
     */
    RecordListFragmentListener mListener;
    /**
     * Pending service request, kept so cancelAsynkTasks can stop it.
     */
    private AsyncTask getRecordAsynkTask;
    /**
     * Null or empty means load every record; otherwise only these groups' records are requested.
     */
    private List<Long> selectedGroupsIds;
    /**
     * True from the start of a request until its callback or a cancel, so requests never overlap.
     */
    private boolean isLoading;
    private ListView listView;
    private ProgressBar loadIndicator;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null until the first non-empty result; initFragment resets it to null.
     */
    private ArrayAdapter recordListAdapter;
    private String TAG_LOGS = ListFragment.class.getSimpleName();
    /**
     * Created anew in each onResume, so loadRecordsData needs the fragment to have been resumed.
     */
    private RecordService recordService;
    private UserManager userManager;

    public interface RecordListFragmentListener {

        public void onRecordSelected(RecordDTO record);
        public void onListEmpty(int msgId);
    }

    public RecordListFragment() {
    }

    /**
     * The cast throws ClassCastException if the context does not implement the listener; onAttach
     * sets the same field again.
     */
    public static RecordListFragment newInstance(Context context) {
        RecordListFragment fragment = new RecordListFragment();
        fragment.userManager = UserManager.getInstance(context.getApplicationContext());
        fragment.mListener = (RecordListFragmentListener) context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG_LOGS, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        View view = inflater
                .inflate(R.layout.fragment_recordlist, container, false);
        // Set here too, so it exists even when newInstance was not used.
        userManager = UserManager.getInstance(getActivity().getApplicationContext());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG_LOGS, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.record_swipe_refresh_layout);
        swipeRefreshLayout
                .setOnRefreshListener(new RecordListRefreshListener(this));
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new RecordItemClickListener(this));
        // Still null on a first show; the adapter is attached once data arrives.
        listView.setAdapter(recordListAdapter);
        loadIndicator = (ProgressBar) view.findViewById(R.id.loadingIndicator);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RecordListFragmentListener) {
            mListener = (RecordListFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RecordListFragmentListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        recordService = new RecordServiceImpl();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending record requests are cancelled on pause.
        cancelAsynkTasks();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Stores the filter and forgets the adapter, so isListDisplayed turns false.
     */
    public void initFragment(List<Long> selectedGroupsIds) {
        Log.d(TAG_LOGS, "initFragment");
        this.selectedGroupsIds = selectedGroupsIds;
        recordListAdapter = null;
        // Before onViewCreated the views are null, so the ids only wait for a later load, such as
        // a swipe refresh.
        if (listView != null) {
            showLoadIndicator(true);
            loadRecordsData();
        }
    }

    /**
     * Offline clears any shown rows and stops both spinners; a missing user only alerts. Otherwise
     * an empty filter calls getRecords and ids such as [3, 7] call
     * getRecordsForOrganizationsByLimit.
     */
    public void loadRecordsData() {
        if (!isNetworkAvailable()) {
            new OkAlert(getActivity(), R.string.no_network_connection, false);
            if (recordListAdapter != null) {
                recordListAdapter.clear();
                recordListAdapter.notifyDataSetChanged();
            }
            showLoadIndicator(false);
        } else {
            if (userManager.getCurrentUser() == null) {
                Log.e(TAG_LOGS,
                        "loadRecordsData, currentUser is null. Should not happen...");
                new OkAlert(getActivity(), R.string.no_currentuser, false);
            } else {
                // A swipe during a running load does nothing here; the running request's callback
                // ends the spinner.
                if (!isLoading) {
                    if (selectedGroupsIds == null || selectedGroupsIds.isEmpty()) {
                        Log.d(TAG_LOGS, "loadRecordsData, start service: getRecords");
                        isLoading = true;
                        getRecordAsynkTask = recordService.getRecords(userManager.getCurrentUser(), this);
                    } else {
                        isLoading = true;
                        getRecordAsynkTask = recordService.getRecordsForOrganizationsByLimit(userManager.getCurrentUser(),
                                selectedGroupsIds, this);
                    }
                }
            }
        }
    }


    public void cancelAsynkTasks() {
        if (getRecordAsynkTask != null) {
            getRecordAsynkTask.cancel(true);
        }
        // A cancelled request never answers, so the next load may start.
        isLoading = false;
    }

    /**
     * Stays true after a later empty result, which clears the rows but keeps the adapter.
     */
    public boolean isListDisplayed() {
        return recordListAdapter != null;
    }

    /**
     * Showing detaches the adapter so old rows vanish behind the spinner; hiding also ends the
     * swipe animation.
     */
    private void showLoadIndicator(boolean show) {
        if (show) {
            listView.setAdapter(null);
            loadIndicator.setVisibility(View.VISIBLE);
        } else {
            loadIndicator.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    final boolean isNetworkAvailable() {
        return NetworkConnectivityManager.isOnline(getActivity());
    }

    /**
     * Callback for the unfiltered request: null means the request failed and empty means no
     * records, and both end in onListEmpty; a non-empty list replaces the adapter's contents.
     */
    @Override
    public void handleRecordsList(final ArrayList<RecordDTO> recordList) {
        Log.d(TAG_LOGS, "handleRecordsList");
        if (!isDetached()) {
            // Cleared for every answer, even null, so the next load can start.
            isLoading = false;
            if (recordList != null) {
                if (recordList.isEmpty()) {
                    Log.v(TAG_LOGS, "RecordsList is empty");
                    // Records left from an earlier load are emptied.
                    if (recordListAdapter != null) {
                        recordListAdapter.clear();
                    }
                    showLoadIndicator(false);
                    mListener.onListEmpty(R.string.record_list_empty);
                } else {
                    if (recordListAdapter == null) {
                        recordListAdapter = new RecordListAdapter(getActivity());
                    }
                    recordListAdapter.clear();
                    recordListAdapter.addAll(recordList);
                    // Reattached because showLoadIndicator(true) removed it.
                    listView.setAdapter(recordListAdapter);
                    recordListAdapter.notifyDataSetChanged();
                    showLoadIndicator(false);
                    Log.v(TAG_LOGS, "RecordsList loaded");
                }
            } else {
                showLoadIndicator(false);
                Log.w(TAG_LOGS,
                        "RecordsList is null. Maybe no internet connection or server problem?");
                mListener.onListEmpty(R.string.record_list_empty);
            }
        }
    }

    /**
     * Same flow for the filtered request; only an empty result reports the with-filter message.
     */
    @Override
    public void handleRecordsListForOrganizationsByLimit(final ArrayList<RecordDTO> recordList) {
        Log.d(TAG_LOGS, "handleRecordsListForOrganizationsByLimit");
        if (!isDetached()) {
            isLoading = false;
            if (recordList != null) {
                if (recordList.isEmpty()) {
                    Log.v(TAG_LOGS, "RecordsList is empty");
                    // Records left from an earlier load are emptied.
                    if (recordListAdapter != null) {
                        recordListAdapter.clear();
                    }
                    showLoadIndicator(false);
                    mListener.onListEmpty(R.string.record_list_empty_with_filter);
                } else {
                    if (recordListAdapter == null) {
                        recordListAdapter = new RecordListAdapter(getActivity());
                    }
                    recordListAdapter.clear();
                    recordListAdapter.addAll(recordList);
                    listView.setAdapter(recordListAdapter);
                    recordListAdapter.notifyDataSetChanged();
                    showLoadIndicator(false);
                    Log.v(TAG_LOGS, "RecordsList loaded");
                }
            } else {
                showLoadIndicator(false);
                Log.w(TAG_LOGS,
                        "RecordsList is null. Maybe no internet connection or server problem?");
                mListener.onListEmpty(R.string.record_list_empty);
            }
        }
    }
}
