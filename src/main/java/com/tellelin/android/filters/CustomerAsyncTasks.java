/*
 * Runs the customer lookup off the main thread and hands the result back on the main thread.
 * getMyCustomers starts an AsyncTask whose background step calls the business layer with the given
 * user. The post-execute step then passes the resulting list to the listener, if one was given.
 */
package com.tellelin.android.filters;

import android.os.AsyncTask;
import android.util.Log;

import com.tellelin.android.data.OrganizationDTO;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.soap.business.CustomerBusiness;
import com.tellelin.android.soap.business.CustomerBusinessImpl;

import java.util.List;

@Deprecated
public class CustomerAsyncTasks {

    static final String LOG_TAG = CustomerAsyncTasks.class.getSimpleName();

    CustomerBusiness customerBusiness = new CustomerBusinessImpl();


    @Deprecated
    public void getMyCustomers(final UserDTO dto, final GetCustomersListener listener) {
        new AsyncTask<Long, Long, List<OrganizationDTO>>() {

            @Override
            protected List<OrganizationDTO> doInBackground(Long... longs) {

                List<OrganizationDTO> organizationDTO = null;
                // Any failure is logged and swallowed, so the listener receives null instead of an
                // exception, and callers must treat null as a failed fetch.
                try {
                    organizationDTO =  customerBusiness.getMyCustomers(dto);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Fatal Error when calling getGroupsTreeForCustomer", e);
                }
                return organizationDTO;
            }

            @Override
            protected void onPostExecute(List<OrganizationDTO> list) {
                super.onPostExecute(list);
                if (listener != null) {
                    listener.handleGetMyCustomers(list);
                }
            }
        }.execute();
    }

}
