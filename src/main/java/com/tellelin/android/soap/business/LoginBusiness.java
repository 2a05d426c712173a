package com.tellelin.android.soap.business;

import com.tellelin.android.data.UserDTO;

public interface LoginBusiness {
	public static final String WSDL_TARGET_NAMESPACE_LOGIN = "http://www.vendor.example/vms/server/userprofile/v2.0";
	public static final String LOGIN_SERVICE_PATH = "/vms-ws/v2/UserProfile";
	public static final String OPERATION_NAME_LOGIN_WEBSERVICE = "auditLogin";

	/**
	 * Logs time the user logs in in the web server. It responds back with a
	 * boolean if the login was successful
	 */
	public boolean auditLogin(UserDTO user, String reason);
}
