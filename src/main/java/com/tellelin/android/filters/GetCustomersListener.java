/*
 * Callback that receives the fetched customer list, which is null when the fetch failed.
 */
package com.tellelin.android.filters;

import com.tellelin.android.data.OrganizationDTO;

import java.util.List;

public interface GetCustomersListener {

    void handleGetMyCustomers(List<OrganizationDTO> list);
}
