package com.tellelin.android.filters;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.responda113.android.R;
import com.tellelin.android.data.OrganizationDTO;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.NetworkConnectivityManager;
import com.tellelin.android.ui.OkAlert;

import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnCustomersFragmentInteractionListener}
 * interface.
 */
public class CustomerFragment extends Fragment implements CustomerRecyclerViewAdapter.CustomerRecyclerViewAdapterListener, GetCustomersListener {

    private String TAG_LOGS = CustomerFragment.class.getSimpleName();

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnCustomersFragmentInteractionListener mListener;
    private UserManager userManager;
    private FilterManager filterManager;
    private CustomerAsyncTasks customerAsyncTasks;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CustomerFragment() {
    }

    /**
     * The column count is stored in the arguments so it survives the fragment being recreated.
     */
    public static CustomerFragment newInstance(int columnCount) {
        CustomerFragment fragment = new CustomerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        userManager = UserManager.getInstance(getContext());
        filterManager = FilterManager.getInstance(getContext());
        customerAsyncTasks = new CustomerAsyncTasks();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customers_list, container, false);
        // mListener is set in onAttach, which runs before onCreateView, so it is not null here.
        mListener.onListStartingRefresh();
        // When offline no fetch starts, so the refresh is ended here.
        if (!isNetworkAvailable()) {
            new OkAlert(getActivity(), R.string.no_network_connection, true);
            mListener.onListEndingRefresh();
        } else {
            // callback for get my customers
            customerAsyncTasks.getMyCustomers(userManager.getCurrentUser(), this);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails at once.
        if (context instanceof OnCustomersFragmentInteractionListener) {

            mListener = (OnCustomersFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCustomersFragmentInteractionListener");
        }
        getActivity().setTitle(R.string.app_customers_name);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so late async callbacks do not reach a detached activity; the callbacks below
        // check for null.
        mListener = null;
    }

    /**
     * The inflated root view must itself be a RecyclerView, or the list is skipped and only the
     * snackbar is shown.
     */
    private void displayListCustomers(List<OrganizationDTO> customers) {
        if (getView() instanceof RecyclerView) {
            Context context = getView().getContext();
            RecyclerView recyclerView = (RecyclerView) getView();
            // A count of 1 or less gives a single column list; anything higher gives a grid.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            recyclerView.setAdapter(new CustomerRecyclerViewAdapter(customers, this));
        }
        // notify user witch him selected customer is ( if exists )
        String curentCustomer = filterManager.getSelectedCustomerName();
        // A result arriving after the user has left the screen finds no view and shows nothing.
        if (curentCustomer != null && getView() != null) {
            Snackbar.make(getView(), String.format(getString(R.string.filter_crt_customer), curentCustomer), Snackbar.LENGTH_LONG).show();
        }
    }

    private boolean isNetworkAvailable() {
        return NetworkConnectivityManager.isOnline(getActivity());
    }

    @Override
    public void handleGetMyCustomers(List<OrganizationDTO> list) {
        Log.d(TAG_LOGS, "handle handleGetMyCustomers");
        // A null list means the fetch failed, and the existing view is left as it is.
        if (list != null) {
            // show data on list
            displayListCustomers(list);
        }
        // The refresh always ends, even on failure, so the spinner is hidden.
        if (mListener != null ) {
            mListener.onListEndingRefresh();
        }
    }



    @Override
    public void onItemSelected(OrganizationDTO customer) {
        if (mListener != null) {
            mListener.onCustomerSelected(customer);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnCustomersFragmentInteractionListener {
        void onListStartingRefresh();
        void onListEndingRefresh();
        void onCustomerSelected(OrganizationDTO customer);
    }
}
