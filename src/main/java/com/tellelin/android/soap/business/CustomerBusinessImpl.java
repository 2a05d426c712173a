/*
 * Reads customer and group hierarchies from the customer web service through a repository held by
 * the instance. getMyCustomers maps each top-level response entry through SoapConverter into a
 * flat list, while the two tree methods walk each item entry with the recursive groupsTreeChildren
 * and hang the results under one synthetic root whose id is 0. A failed service call is logged and
 * returns null; the parsing runs after the try blocks, so exceptions raised while reading the
 * response reach the caller.
 */
package com.tellelin.android.soap.business;

import android.util.Log;

import com.tellelin.android.data.OrganizationDTO;
import com.tellelin.android.data.OrganizationDTO.OrganizationType;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.exceptions.SOAPRepositoryException;
import com.tellelin.android.soap.SOAPRepository;
import com.tellelin.android.soap.SOAPRepositoryImpl;
import com.tellelin.android.soap.SOAPRepositoryImpl.RequestParameters;
import com.tellelin.android.util.SoapConverter;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class CustomerBusinessImpl implements CustomerBusiness {
	// Default Tag for the logs
	private static final String LOG_TAG = CustomerBusiness.class.getSimpleName();

	// Constants defined by the services
	private static final String TAG_ITEM = "item";
	/**
	 * Value of the level field that marks a node as a group; any other level value makes the node
	 * a customer.
	 */
	private static final String TAG_GROUP = "GROUP";
	private static final String TAG_CUSTOMER = "CUSTOMER";

	private SOAPRepository soapRepository = new SOAPRepositoryImpl();

	/**
	 * Calls the customer list operation without parameters. Returns null when the call fails or
	 * the response is null, an empty list when the response has no entries, and otherwise one
	 * OrganizationDTO per entry that SoapConverter could parse.
	 */
	@Override
	public List<OrganizationDTO> getMyCustomers(UserDTO user) {
		List<OrganizationDTO> organizationList = null;

		SoapObject MbResponse = null;

		try {
			MbResponse = soapRepository.callWebService(user, CUSTOMER_SERVICE_PATH,
					CustomerBusiness.OPERATION_NAME_CUSTOMERS_WITH_VIEW_IMAGE_ACCESS,
					CustomerBusiness.WSDL_TARGET_NAMESPACE_CUSTOMER, null);
		} catch (SOAPRepositoryException e) {
			Log.w(LOG_TAG, "Error in service call");
			return null;
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error in service call");
			return null;
		}

		// Get response
		if (MbResponse != null) {
			organizationList = new ArrayList<OrganizationDTO>();

			// parse response one customer at the time
			for (int i = 0; i < MbResponse.getPropertyCount(); i++) {
				OrganizationDTO organization = SoapConverter.parseOrganization((SoapObject) MbResponse.getProperty(i));
				if (organization != null)
					// Add customer to organization list
					organizationList.add(organization);
			}
		} else {
			Log.w(LOG_TAG, "Response from WebService was null");
		}
		return organizationList;
	}

	/**
	 * Builds the group tree for one customer id. Each item entry is parsed as a root at level 0
	 * with no parent, and all of them become children of a new wrapper with id 0; with no item
	 * entries the wrapper is returned with neither children nor id set.
	 */
	@Override
	public OrganizationDTO getGroupsTreeForCustomer(UserDTO user, String customerId) {
		OrganizationDTO organization = null;

		SoapObject MbResponse = null;

		try {
			RequestParameters[] params = { new RequestParameters(CustomerBusiness.TAG_CUSTOMER_ID, customerId) };

			// get response
			MbResponse = soapRepository.callWebService(user, CustomerBusiness.CUSTOMER_SERVICE_PATH,
					CustomerBusiness.OPERATION_NAME_GROUPS_TREE_FOR_CUSTOMER,
					CustomerBusiness.WSDL_TARGET_NAMESPACE_CUSTOMER, params);
		} catch (SOAPRepositoryException e) {
			Log.w(LOG_TAG, "Error in service call");
			return null;
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error in service call");
			return null;
		}

		// parse response
		if (MbResponse != null) {

			// One customer as a root
			List<OrganizationDTO> children = new ArrayList<OrganizationDTO>();

			for (int i = 0; i < MbResponse.getPropertyCount(); i++) {
				PropertyInfo mbresponseInfo = new PropertyInfo();

				MbResponse.getPropertyInfo(i, null, mbresponseInfo);
				String tagName = mbresponseInfo.getName();

				// Only entries named item are organizations; other top-level entries are ignored.
				if (tagName.equals(TAG_ITEM)) {
					// parse tree for each organization (customer in this case)
					children.add(groupsTreeChildren((SoapObject) MbResponse.getProperty(i), Long.valueOf(0), 0));
				}
			}

			// fake a group above the customer to have only one customer per
			// organization tree
			organization = new OrganizationDTO();
			if (children.size() >= 1) {
				organization.setChildren(children);
				organization.setOrganizationId(Long.valueOf(0));
			}
		}

		else {
			Log.w(LOG_TAG, "Response from WebService was null");
		}

		return organization;
	}

	/**
	 * Same flow and result shape as getGroupsTreeForCustomer, but the request carries no customer
	 * id, so the tree holds every item entry the service returns for this user.
	 */
	@Override
	public OrganizationDTO getGroupsTree(UserDTO user) {
		OrganizationDTO organization = null;

		SoapObject MbResponse = null;
		try {
			// get response
			MbResponse = soapRepository.callWebService(user, CustomerBusiness.CUSTOMER_SERVICE_PATH,
					CustomerBusiness.OPERATION_NAME_GROUPS_TREE,
					CustomerBusiness.WSDL_TARGET_NAMESPACE_CUSTOMER, null);
		} catch (SOAPRepositoryException e) {
			Log.w(LOG_TAG, "Error in service call");
			return null;
		} catch (Exception e) {
			Log.w(LOG_TAG, "Error in service call");
			return null;
		}

		// List of customers
		List<OrganizationDTO> children = new ArrayList<OrganizationDTO>();

		// parse response
		if (MbResponse != null) {
			for (int i = 0; i < MbResponse.getPropertyCount(); i++) {
				PropertyInfo mbresponseInfo = new PropertyInfo();

				MbResponse.getPropertyInfo(i, null, mbresponseInfo);
				String tagName = mbresponseInfo.getName();

				if (tagName.equals(TAG_ITEM)) {
					// parse each customer tree
					children.add(groupsTreeChildren((SoapObject) MbResponse.getProperty(i), Long.valueOf(0), 0));
				}
			}

			organization = new OrganizationDTO();
			if (children.size() >= 1) {
				organization.setChildren(children);
				organization.setOrganizationId(Long.valueOf(0));
			}

		}

		else {
			Log.w(LOG_TAG, "Response from WebService was null");
		}

		return organization;
	}

	/**
	 * Parse customer tree for a particular customer recursively
	 * 
	 * @param groupTree
	 *            the soap object parsed an organization at the time (customer
	 *            and children)
	 * @param parentOrganizationId
	 *            the father organization id (fake organization id for the root
	 *            if multiple organization trees)
	 * @param level
	 *            tree level. 0 is for the root "node"
	 * @return the Organization object populated
	 */
	private OrganizationDTO groupsTreeChildren(SoapObject groupTree, Long parentOrganizationId, int level) {

		OrganizationDTO organization = new OrganizationDTO();
		// Scalar fields are set by property name as each one is met, so their order in the
		// response does not matter; the parent id and tree level are set again on every pass with
		// the same values.
		for (int j = 0; j < groupTree.getPropertyCount(); j++) {
			PropertyInfo propInfo = new PropertyInfo();
			groupTree.getPropertyInfo(j, null, propInfo);

			if (TAG_ORGANIZATION_ID.equals(propInfo.getName()))
				organization.setOrganizationId(Long.valueOf(groupTree.getPropertyAsString(TAG_ORGANIZATION_ID)));
			if (TAG_ORGANIZATION_NAME.equals(propInfo.getName()))
				organization.setName(groupTree.getPropertyAsString(TAG_ORGANIZATION_NAME));
			if (TAG_ORGANIZATION_LEVEL.equals(propInfo.getName())) {
				if (TAG_GROUP.equals(groupTree.getPropertyAsString(TAG_ORGANIZATION_LEVEL)))
					organization.setOrganizationType(OrganizationType.GROUP);
				else
					organization.setOrganizationType(OrganizationType.CUSTOMER);
			}
			// The Long is unboxed and compared with 0, which the callers pass for roots, so
			// top-level organizations get no parent id.
			if (parentOrganizationId != 0) {
				organization.setParentOrganizationId(parentOrganizationId);
			}
			organization.setTreeLvl(level);

			// Each children entry recurses one level deeper, reading this node's organizationId by
			// name from the SoapObject as the child's parent, e.g. a customer with id 7 at level 0
			// gives its groups parent 7 and level 1; children are appended in response order.
			if (propInfo.getName().equals(TAG_ORGANIZATION_CHILDREN)) {
				OrganizationDTO childOrganization = groupsTreeChildren((SoapObject) groupTree.getProperty(j),
						Long.valueOf(groupTree.getPropertyAsString(TAG_ORGANIZATION_ID)), level + 1);
				if (childOrganization != null) {
					if (organization.getChildren() != null) {
						List<OrganizationDTO> childrenList = organization.getChildren();
						childrenList.add(childOrganization);
						organization.setChildren(childrenList);
					} else {
						List<OrganizationDTO> childrenList = new ArrayList<OrganizationDTO>();
						childrenList.add(childOrganization);
						organization.setChildren(childrenList);
					}
				}

			}
		}

		return organization;
	}
}
