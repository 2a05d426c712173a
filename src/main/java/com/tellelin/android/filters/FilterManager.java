/*
 * Keeps the user's filter choice, a customer and a set of groups, in the app's default shared
 * preferences and reads it back. One shared instance keeps the context from the first getInstance
 * call, and each read and write goes through preferences, so no filter state is held in memory.
 * Group choices use one of two keys: an explicit selection goes under FILTER_GROUPS_KEY, and an
 * all-groups choice stores every organization id under FILTER_ORGANIZATION_ID_KEY. Each save
 * removes the other key. initFilterForSuperOperator chains the customer and group fetches to pick
 * a default.
 */
package com.tellelin.android.filters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tellelin.android.data.OrganizationDTO;
import com.tellelin.android.data.UserDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterManager {
    // Filter
    public static final String FILTER_CUSTOMER_NAME_KEY = "FILTER_CUSTOMER_NAME_KEY";
    public static final String FILTER_CUSTOMER_ID_KEY = "FILTER_CUSTOMER_ID_KEY";
    public static final String FILTER_GROUPS_KEY = "FILTER_GROUPS_KEY";
    public static final String FILTER_ORGANIZATION_ID_KEY =  "FILTER_ORGANIZATION_ID_KEY";

    private Context context;

    static FilterManager instance = null;

    private FilterManager() {
    }

    // singleton instance for filter manager
    public static FilterManager getInstance(Context context) {
        // A context passed on any later call is ignored; only the first one is kept.
        if (instance == null) {
            instance = new FilterManager();
            instance.context = context;
        }
        return instance;
    }

    public long getSelectedCustomerId() {
        // Returns -1 when no customer is stored, including after restoreDefaultSettings.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(FILTER_CUSTOMER_ID_KEY, -1l);
    }


    public String getSelectedCustomerName() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FILTER_CUSTOMER_NAME_KEY, null);
    }

    /**
     * Picks the first customer and all of its groups as the default filter. The listener is called
     * only on success; an empty or failed customer list or group tree never calls it.
     */
    public  void initFilterForSuperOperator(final UserDTO dto, final FilterInitListener listener) {
        CustomerAsyncTasks customerAsyncTasks = new CustomerAsyncTasks();
        customerAsyncTasks.getMyCustomers(dto, new GetCustomersListener() {
            @Override
            public void handleGetMyCustomers(List<OrganizationDTO> list) {
                if (list != null && !list.isEmpty()) {
                    // This customer + groups are selected by default
                    instance.saveSelectedCustomer(list.get(0));
                    GroupsAsyncTasks groupsAsyncTasks = new GroupsAsyncTasks();
                    groupsAsyncTasks.getGroupsTreeForCustomer(dto, list.get(0).getOrganizationId(), new GetGroupsTreeListener() {
                        @Override
                        public void handleGetGroupsTreeForCustomer(OrganizationDTO rootOrganization) {
                            // A failed fetch leaves no customer without its groups saved.
                            if (rootOrganization == null) {
                                instance.saveSelectedCustomer(null);
                                return;
                            }
                            // The flattened tree leaves out the root organization, and passing the
                            // same list as both selection and whole set stores it as an explicit
                            // selection under FILTER_GROUPS_KEY.
                            List<OrganizationDTO> organizationDTO = CustomerHelper.treeView(rootOrganization);
                            // A root with no children saves an empty set, so getFilteredGroups
                            // then returns an empty list, and the listener is still called.
                            instance.saveSelectedGroups(organizationDTO, organizationDTO);
                            listener.onFilterInitiated();
                        }

                        @Override
                        public void handleGetGroupsTree(OrganizationDTO organizations) {
                        }

                    });
                }
            }
        });
    }


    public void saveSelectedCustomer(@Nullable OrganizationDTO customer) {
        SharedPreferences perferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Id and name are written or removed together here and in restoreDefaultSettings, so one
        // is not stored without the other.
        if (customer == null) {
            // remove current key
            perferences.edit().remove(FILTER_CUSTOMER_ID_KEY).remove(FILTER_CUSTOMER_NAME_KEY).apply();
        } else {
            perferences.edit()
                    .putLong(FILTER_CUSTOMER_ID_KEY, customer.getOrganizationId())
                    .putString(FILTER_CUSTOMER_NAME_KEY, customer.getName()).apply();

        }
    }

    public List<Long> getSelectedGroupsIds() {
        SharedPreferences perferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads only the explicit selection, so after an all-groups save this returns an empty
        // list.
        Set<String> ids = perferences.getStringSet(FILTER_GROUPS_KEY, null);
        List<Long> groups = new ArrayList<>();
        if (ids != null) {
            // retrieve the selected groups to be display
            for (String stringId : ids) {
                // Ids are stored as decimal strings and parsed back, and their order follows the
                // set, not the order in which they were saved.
                groups.add(Long.valueOf(stringId));
            }

        }
        return groups;
    }

    public List<Long> getFilteredGroups() {
        SharedPreferences perferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> ids = perferences.getStringSet(FILTER_GROUPS_KEY, null);
        if (ids == null) {
            // retrieve the organisation ids  ( this case occurse when super operator has selected all groups )
            ids = perferences.getStringSet(FILTER_ORGANIZATION_ID_KEY, null);
        }
        // For example, after all groups of organizations 3 and 4 were chosen, FILTER_GROUPS_KEY is
        // absent and this returns 3 and 4 from the fallback key.
        List<Long> groups = new ArrayList<>();

        if (ids != null) {
            // retrieve the selected groups to be display
            for (String stringId : ids) {
                groups.add(Long.valueOf(stringId));
            }

        }
        return groups;
    }

    public void saveSelectedGroups(@Nullable List<OrganizationDTO> selectedOrganizations, @NonNull List<OrganizationDTO> allOrganizations) {
        SharedPreferences perferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Only null means all groups; an empty but non-null list is stored as an empty explicit
        // selection.
        if (selectedOrganizations == null) {
            // case all groups were selected so keep a refference on organisation Id
            Set<String> ids = new HashSet<>();
            for (OrganizationDTO organizationDTO : allOrganizations) {
                ids.add(String.valueOf(organizationDTO.getOrganizationId()));
            }
            perferences.edit().remove(FILTER_GROUPS_KEY).putStringSet(FILTER_ORGANIZATION_ID_KEY, ids).apply();
        } else {
            // Duplicate ids collapse into one entry in the set.
            Set<String> ids = new HashSet<>();
            for (OrganizationDTO organizationDTO : selectedOrganizations) {
                ids.add(String.valueOf(organizationDTO.getOrganizationId()));
            }
            // Removing the other key leaves only one group key present, and getFilteredGroups
            // relies on that to pick its source.
            perferences.edit().putStringSet(FILTER_GROUPS_KEY, ids).remove(FILTER_ORGANIZATION_ID_KEY).apply();
        }
    }


    public void restoreDefaultSettings() {
        // Clearing all four keys returns the getters to their defaults: -1, null and empty lists.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(FILTER_GROUPS_KEY).remove(FILTER_ORGANIZATION_ID_KEY)
                .remove(FILTER_CUSTOMER_ID_KEY).remove(FILTER_CUSTOMER_NAME_KEY).apply();
    }

    /**
     * Called once a default customer and its groups have both been saved.
     */
    public interface FilterInitListener {
        void onFilterInitiated();
    }
}
