/*
 * Shows an organization's groups as a checkable list and reports the user's choice to the host
 * activity. onCreateView starts one fetch through GroupsAsyncTasks, for the given customer if one
 * was passed in, otherwise for the current user. The result comes back on the main thread to one
 * of the two GetGroupsTreeListener handlers. Those flatten the tree into allGroups, build the
 * adapter with the saved selection from FilterManager and end the host's refresh indicator. The
 * save menu item then hands the checked groups, the customer and the full list to the host.
 */
package com.tellelin.android.filters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.responda113.android.R;
import com.tellelin.android.data.OrganizationDTO;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.NetworkConnectivityManager;
import com.tellelin.android.ui.OkAlert;

import java.util.ArrayList;
import java.util.List;

public class GroupsFragment extends Fragment implements GetGroupsTreeListener {

    private String TAG_LOGS = GroupsFragment.class.getSimpleName();

    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_SELECTED_CUSTOMER = "selectedCustomer";

    /**
     * Column count from the arguments; 1 or less gives a vertical list, while 3, for example,
     * gives a three-column grid.
     */
    private int mColumnCount = 1;

    private OnGroupsFragmentInteractionListener mListener;
    private GroupsRecyclerViewAdapter adapter;
    /**
     * Null when no customer was passed; the fetch is then made for the current user alone.
     */
    private OrganizationDTO selectedCustomer;
    private FilterManager filterManager;
    private UserManager userManager;
    private GroupsAsyncTasks groupsAsyncTasks;

    /**
     * Flat list built from the fetched tree; it stays null until a load succeeds.
     */
    private List<OrganizationDTO> allGroups;

    /**
     * Read once in onCreate; it decides whether the saved selection applies in displayListGroups.
     */
    private boolean isSuperOperator;

    public GroupsFragment() {
    }

    /**
     * Column count and customer travel in the arguments bundle, so they come back when the system
     * recreates the fragment; the customer may be null.
     */
    public static GroupsFragment newInstance(int columnCount, OrganizationDTO customer) {
        GroupsFragment fragment = new GroupsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putSerializable(ARG_SELECTED_CUSTOMER, customer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            selectedCustomer = (OrganizationDTO) getArguments().getSerializable(ARG_SELECTED_CUSTOMER);
        }
        // Both managers are looked up here, after onAttach, when getContext is no longer null.
        userManager = UserManager.getInstance(getContext());
        filterManager = FilterManager.getInstance(getContext());

        groupsAsyncTasks = new GroupsAsyncTasks();
        isSuperOperator = userManager.isUserInRoleSuperOperator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups_list, container, false);

        // mListener is set by onAttach, which runs before this; the refresh started here is ended
        // by a handler once the fetch returns.
        mListener.onListStartingRefresh();
        if (!isNetworkAvailable()) {
            // With no network no fetch starts, so the refresh is ended here.
            new OkAlert(getActivity(), R.string.no_network_connection, true);
            mListener.onListEndingRefresh();
        } else if (selectedCustomer != null) {
            groupsAsyncTasks.getGroupsTreeForCustomer(userManager.getCurrentUser(), selectedCustomer.getOrganizationId(), this);
        } else {
            groupsAsyncTasks.getGroupsTree(userManager.getCurrentUser(), this);
        }
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interaction interface, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnGroupsFragmentInteractionListener) {
            mListener = (OnGroupsFragmentInteractionListener) context;
            getActivity().setTitle(R.string.app_groups_name);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a fetch finishing after detach does not call the old host; the handlers
        // check for null.
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_save:
                // adapter and allGroups are set only after a successful load, so nothing is saved
                // before that. getSelectedGroups returns null when nothing is checked.
                if (adapter != null) {
                    mListener.onGroupsSelected(selectedCustomer, adapter.getSelectedGroups(), allGroups);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void displayListGroups(OrganizationDTO groupTree) {
        // getView can be null or a different type here, in which case allGroups is still set but
        // no adapter is made and saving does nothing.
        allGroups = CustomerHelper.treeView(groupTree);
        if (getView() instanceof RecyclerView) {
            Context context = getView().getContext();
            RecyclerView recyclerView = (RecyclerView) getView();
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // A super operator sees the saved group ids only if the saved customer is this
            // fragment's customer; for any other customer the list starts with nothing checked.
            if (isSuperOperator) {
                if (filterManager.getSelectedCustomerId() == selectedCustomer.getOrganizationId()) {
                    adapter = new GroupsRecyclerViewAdapter(allGroups, filterManager.getSelectedGroupsIds(), (FilterActivity) getActivity());
                } else {
                    adapter = new GroupsRecyclerViewAdapter(allGroups, new ArrayList<Long>(), (FilterActivity) getActivity());
                }
            } else {
                // Other users always start from the saved selection.
                adapter = new GroupsRecyclerViewAdapter(allGroups, filterManager.getSelectedGroupsIds(), (FilterActivity) getActivity());
            }
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isNetworkAvailable() {
        return NetworkConnectivityManager.isOnline(getActivity());
    }

    @Override
    public void handleGetGroupsTreeForCustomer(OrganizationDTO organizationDTO) {
        Log.d(TAG_LOGS, "handle groupsTreeForCustomer");
        // A null tree means the fetch failed; the list stays empty but the refresh is still ended.
        if (organizationDTO != null) {
            displayListGroups(organizationDTO);
        }
        if (mListener != null) {
            mListener.onListEndingRefresh();
        }
        // The snackbar is shown even when loading failed, but not once the user has left the
        // screen; selectedCustomer is non-null because only the customer path calls this handler.
        if (getView() != null) {
            Snackbar.make(getView(), String.format(getString(R.string.filtered_by_customer), selectedCustomer.getName()), Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    @Override
    public void handleGetGroupsTree(OrganizationDTO organizationDTO) {
        Log.d(TAG_LOGS, "handle getGroupsTree");
        if (organizationDTO != null) {
            displayListGroups(organizationDTO);
        }
        if (mListener != null) {
            mListener.onListEndingRefresh();
        }
    }


    public interface OnGroupsFragmentInteractionListener {
        /**
         * groups is null when nothing is checked; allGroups is the flattened list in the same
         * order as it is displayed.
         */
        void onGroupsSelected(@Nullable OrganizationDTO customer, @Nullable List<OrganizationDTO> groups, @NonNull List<OrganizationDTO> allGroups);

        void onListStartingRefresh();

        void onListEndingRefresh();
    }
}
