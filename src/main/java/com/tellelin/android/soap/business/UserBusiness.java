/*
 * Declares the user-profile lookup, plus the SOAP service path, operation name and namespace that
 * an implementation passes to the web-service call.
 */
package com.tellelin.android.soap.business;

import com.tellelin.android.data.UserDTO;

public interface UserBusiness {

    public static final String USER_PROFILE_SERVICE_PATH = "/vms-ws/v2/UserProfile";
    public static final String OPERATION_NAME_GET_CURRENT_USER = "getCurrentUser";
    public static final String WSDL_TARGET_NAMESPACE_USER = "http://www.softcomponent.ch/morpehan-vms/server/userprofile/v2.0";

    public UserDTO getCurrentUser(UserDTO user);

}
