/*
 * Callbacks for the two group-tree fetches; GroupsAsyncTasks passes null on failure.
 */
package com.tellelin.android.filters;

import com.tellelin.android.data.OrganizationDTO;

public interface GetGroupsTreeListener {
    void handleGetGroupsTreeForCustomer(OrganizationDTO organizationDTO);

    void handleGetGroupsTree(OrganizationDTO organizationDTO);
}
