/*
 * Runs the two remote group-tree lookups off the main thread and delivers each result to a
 * GetGroupsTreeListener on the main thread. Each public method builds and starts a fresh
 * AsyncTask: its doInBackground calls the shared CustomerBusiness, and its onPostExecute forwards
 * the tree. Any exception is logged and becomes a null result, so listeners must treat null as
 * failure.
 */
package com.tellelin.android.filters;

import android.os.AsyncTask;
import android.util.Log;

import com.tellelin.android.data.OrganizationDTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.soap.business.CustomerBusiness;
import com.tellelin.android.soap.business.CustomerBusinessImpl;

public class GroupsAsyncTasks {
    /**
     * One business instance is shared by every task this object starts.
     */
    CustomerBusiness customerBusiness = new CustomerBusinessImpl();
    static final String LOG_TAG = GroupsAsyncTasks.class.getSimpleName();


    public void getGroupsTreeForCustomer(final UserDTO user, final Long organizationId, final GetGroupsTreeListener listener) {
        new AsyncTask<Long, Long, OrganizationDTO>() {

            @Override
            protected OrganizationDTO doInBackground(Long... params) {
                OrganizationDTO result = null;
                try {
                    // The id is sent as a string; a null organizationId throws inside this try and
                    // so also ends as a null result.
                    result = customerBusiness.getGroupsTreeForCustomer(user, organizationId.toString());
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Fatal Error when calling getGroupsTreeForCustomer", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(OrganizationDTO result) {
                super.onPostExecute(result);
                // With a null listener the result is simply dropped.
                if (listener != null) {
                    listener.handleGetGroupsTreeForCustomer(result);
                }
            }
        }.execute();
    }

    /**
     * Same flow as above, but the lookup takes no customer id.
     */
    public void getGroupsTree(final UserDTO user, final GetGroupsTreeListener listener) {
        new AsyncTask<Long, Long, OrganizationDTO>() {

            @Override
            protected OrganizationDTO doInBackground(Long... params) {
                OrganizationDTO result = null;
                try {
                    result = customerBusiness.getGroupsTree(user);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Fatal Error when calling getGroupsTreeForCustomer", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(OrganizationDTO result) {
                super.onPostExecute(result);

                if (listener != null) {
                    listener.handleGetGroupsTree(result);
                }
            }
        }.execute();
    }


}
