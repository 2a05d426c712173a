/*
 * Declares the customer web service's namespace, path and operation names together with the
 * response field names read when building organizations. getMyCustomers returns a flat customer
 * list, while the two tree queries return a single OrganizationDTO whose children are the customer
 * trees.
 */
package com.tellelin.android.soap.business;

import com.tellelin.android.data.OrganizationDTO;
import com.tellelin.android.data.UserDTO;

import java.util.List;

public interface CustomerBusiness {
	public static final String WSDL_TARGET_NAMESPACE_CUSTOMER = "http://www.vendor.example/vms/server/customer/v2.0";
	public static final String CUSTOMER_SERVICE_PATH = "/vms-ws/v2/Customer";
	public static final String OPERATION_NAME_GROUPS_TREE_FOR_CUSTOMER = "groupsTreeForCustomer";
	public static final String OPERATION_NAME_GROUPS_TREE = "groupsTree";
	public static final String OPERATION_NAME_CUSTOMERS_WITH_VIEW_IMAGE_ACCESS = "customersWithViewImagesAccess";

	/**
	 * Request parameter name that carries the customer id for the per-customer tree query.
	 */
	public static final String TAG_CUSTOMER_ID = "customerId";
	public static final String TAG_ORGANIZATION_NAME = "name";
	public static final String TAG_ORGANIZATION_LEVEL = "level";
	public static final String TAG_ORGANIZATION_ID = "organizationId";
	public static final String TAG_ORGANIZATION_CHILDREN = "children";

	public List<OrganizationDTO> getMyCustomers(UserDTO user);

	public OrganizationDTO getGroupsTree(UserDTO user);

	public OrganizationDTO getGroupsTreeForCustomer(UserDTO user, String customerId);
}
