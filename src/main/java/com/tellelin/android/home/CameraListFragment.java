/*
 * Shows the user's cameras in a list that can be filtered by group ids, with pull-to-refresh and a
 * progress bar. The host passes group ids to initFragment. Once the view exists, loadCamerasData
 * checks connectivity and the current user, then starts one asynchronous camera-list request, and
 * isLoading stops overlapping requests. The result comes back through the listener callbacks: the
 * cameras are filtered, put in a CameraListAdapter, and any empty result is reported to the host.
 * Tapping a row hands the camera to the host if the network is up, and pausing cancels pending
 * requests.
 */
package com.tellelin.android.home;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.responda113.android.R;
import com.tellelin.android.csts.Csts;
import com.tellelin.android.data.CameraTO;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.NetworkConnectivityManager;
import com.tellelin.android.network.rest.asynctasks.CameraWSAsyncTasks;
import com.tellelin.android.network.rest.responses.listeners.GetCameraListListener;
import com.tellelin.android.player.PlayerActivity;
import com.tellelin.android.ui.OkAlert;

import java.util.ArrayList;
import java.util.List;

public class CameraListFragment extends ListFragment implements GetCameraListListener {

    private String TAG_LOGS = CameraListFragment.class.getSimpleName();

    /**
     * Set in newInstance and again in onAttach, and cleared in onDetach.
     */
    CameraListFragmentListener mListener;

    /**
     * True from the start of a request until its callback runs or cancelAsynkTasks is called;
     * while it is set, loadCamerasData starts nothing new.
     */
    private boolean isLoading;
    private ListView listView;
    private boolean listIsLoaded;
    private UserManager userManager;
    /**
     * Null or empty means no group filter; any camera in at least one of these groups is shown.
     */
    private List<Long> selectedGroupsIds;
    /**
     * Null until a non-empty list arrives, and set back to null by initFragment; isListDisplayed
     * reads this.
     */
    private ArrayAdapter cameraListAdapter;

    private ProgressBar loadIndicator;
    private CameraWSAsyncTasks cameraWSAsyncTasks;
    private SwipeRefreshLayout swipeRefreshLayout;

    //DEMO
    private Long autoLoginCameraId;

    public CameraListFragment() {

    }

    /**
     * The context must implement CameraListFragmentListener, or the cast throws
     * ClassCastException.
     */
    public static CameraListFragment newInstance(Context context) {
        CameraListFragment cameraListFragment = new CameraListFragment();
        cameraListFragment.userManager = UserManager.getInstance(context.getApplicationContext());
        cameraListFragment.mListener = (CameraListFragmentListener) context;
        cameraListFragment.cameraWSAsyncTasks = new CameraWSAsyncTasks(context);
        return cameraListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG_LOGS, "onCreateView");
        // The parent's view is thrown away; the custom layout must hold a ListView with id
        // android.R.id.list, as ListFragment expects.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_cameralist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG_LOGS, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.camera_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCamerasData();
            }
        });
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Connectivity is checked at tap time, so a list loaded earlier still shows an
                // alert when the device is offline.
                if (isNetworkAvailable()) {
                    mListener.onCameraSelected((CameraTO) parent.getItemAtPosition(position));
                } else {
                    new OkAlert(getActivity(), R.string.no_network_connection, false);
                }
            }
        });
        loadIndicator = (ProgressBar) view.findViewById(R.id.loadingIndicator);
        // initFragment may have come before the view; the list is loaded now
        if (selectedGroupsIds != null) initFragment(selectedGroupsIds);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that don't implement the listener fail at attach time instead of on their first
        // callback.
        if (context instanceof CameraListFragmentListener) {
            mListener = (CameraListFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending list requests are cancelled on pause.
        cancelAsynkTasks();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Dropping the adapter makes the next result build a fresh one. If the view does not exist
     * yet, the load waits until onViewCreated.
     */
    public void initFragment(List<Long> selectedGroupsIds) {
        Log.d(TAG_LOGS, "initFragment");
        this.selectedGroupsIds = selectedGroupsIds;
        cameraListAdapter = null;// reinitialise the cameraListAdapter
        if (listView != null) {
            // This detaches the old adapter so stale rows vanish while the new list loads.
            showLoadIndicator(true);
            loadCamerasData();
        }
    }


    /**
     * One of three paths runs: offline clears the shown rows and hides the progress bar, a missing
     * user only shows an alert, and otherwise one request starts if none is pending.
     */
    public void loadCamerasData() {
        if (!isNetworkAvailable()) {
            new OkAlert(getActivity(), R.string.no_network_connection, false);
            if (cameraListAdapter != null) {
                cameraListAdapter.clear();
                cameraListAdapter.notifyDataSetChanged();
            }
            showLoadIndicator(false);
        } else if (userManager.getCurrentUser() == null) {
            Log.e(TAG_LOGS, "loadCamerasData, currentUser is null. Should not happen...");
            new OkAlert(getActivity(), R.string.no_currentuser, false);
        } else {
            // isLoading is cleared when a request answers or is cancelled.
            if (!isLoading) {
                Log.d(TAG_LOGS, "loadCamerasData, start service: getCamerasList");
                isLoading = true;
                cameraWSAsyncTasks.getCameraList(this);
            }
        }
    }


    public void cancelAsynkTasks() {
        if (cameraWSAsyncTasks != null) {
            cameraWSAsyncTasks.cancelTasks();
        }
        // A cancelled request never answers, so the next load may start.
        isLoading = false;
    }

    /**
     * True once a non-empty result has built an adapter that no later initFragment has reset.
     */
    public boolean isListDisplayed() {
        return this.cameraListAdapter != null;
    }

    /**
     * true detaches the list's adapter and shows the progress bar; false hides it and ends the
     * swipe-refresh spinner.
     */
    private void showLoadIndicator(boolean isTryingToLoad) {
        if (isTryingToLoad) {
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

    @Override
    public void onCameraListRetrievedSuccessfully(List<CameraTO> cameraList) {
        Log.d(TAG_LOGS, "onCameraListRetrievedSuccessfully");
        // Cleared first so that a refresh can start again whichever branch follows.
        isLoading = false;
        List<CameraTO> cameraArray = new ArrayList<>();
        if (cameraList != null) {
            if (cameraList.isEmpty()) {
                Log.v(TAG_LOGS, "Cameralist is empty");
                showLoadIndicator(false);
                mListener.onListEmpty(R.string.camera_list_empty);
            } else {
                if (cameraListAdapter == null)
                    cameraListAdapter = new CameraListAdapter(getActivity());
                cameraListAdapter.clear(); // clear the cameraListAdapter in beginning of onCamerasListRetrievedSuccessfully, if it was filled with data
                // for each group selected
                if (selectedGroupsIds != null && !selectedGroupsIds.isEmpty()) {
                    for (int i = 0; i < cameraList.size(); i++) {
                        List<Long> groups = cameraList.get(i).getGroupIds();
                        if ((groups == null) || groups.isEmpty())
                            continue;
                        for (int j = 0; j < groups.size(); j++) {
                            if (selectedGroupsIds.contains(groups.get(j))) {
                                if (!cameraArray.contains(cameraList.get(i))) {
                                    cameraArray.add(cameraList.get(i));
                                }
                            }
                        }
                    }
                } else {
                    // With no filter, the received list itself is used without being copied.
                    cameraArray = cameraList;
                }
                // The host gets the empty-filter message, but the adapter is still attached with
                // no rows.
                if (cameraArray.isEmpty()) {
                    Log.v(TAG_LOGS, "CameraList is empty");
                    mListener.onListEmpty(R.string.camera_list_empty_with_filter);
                }
                cameraListAdapter.addAll(cameraArray);
                listView.setAdapter(cameraListAdapter);
                Log.v(TAG_LOGS, "Cameralist loaded");
                cameraListAdapter.notifyDataSetChanged();

                // Auto-open runs at most once, after a camera id has been recorded. It opens the
                // first camera whose name matches the configured one.
                if (getResources().getBoolean(R.bool.autologin_enabled) && autoLoginCameraId == null) {
                    // This searches the unfiltered list, so a camera outside the selected groups
                    // can still be opened.
                    for (CameraTO cameraTO : cameraList) {
                        if (getString(R.string.demo_autologin_camera_name).equals(cameraTO.getName())) {
                            autoLoginCameraId = cameraTO.getCameraId();
                            Intent intent = new Intent(getActivity(), PlayerActivity.class);
                            intent.putExtra(PlayerActivity.BUNDLE_TAG_CAMERA, cameraTO);
                            intent.putExtra(PlayerActivity.BUNDLE_TAG_MEDIATYPE, Csts.MediaType.CAMERA);
                            // Brings a running PlayerActivity to the front instead of stacking
                            // another one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                            break;
                        }
                    }
                }
            }
        } else {
            // A null list is also what onCameraListRetrievedFailure passes in.
            Log.w(TAG_LOGS, "cameraList is null. Maybe no internet connection or server problem?");
            mListener.onListEmpty(R.string.camera_list_empty);
        }
        // Runs on every path, so the progress bar and refresh spinner always stop once a result
        // arrives.
        showLoadIndicator(false);
    }

    @Override
    public void onCameraListRetrievedFailure() {
        // Handled as a null list, which ends the load.
        onCameraListRetrievedSuccessfully(null);
    }

    /**
     * Callbacks to the hosting activity; onListEmpty gets a string resource id for the message to
     * show.
     */
    public interface CameraListFragmentListener {

        void onCameraSelected(CameraTO cameraTO);

        void onListEmpty(int emptyListMessageRes);
    }

}
