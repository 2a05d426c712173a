/*
 * Sends an audit login record with a reason for the user to the user profile service and reports
 * whether a response came back as a boolean.
 */
package com.tellelin.android.soap.business;

import android.util.Log;

import com.tellelin.android.data.UserDTO;
import com.tellelin.android.exceptions.SOAPRepositoryException;
import com.tellelin.android.soap.SOAPRepository;
import com.tellelin.android.soap.SOAPRepositoryImpl;
import com.tellelin.android.soap.SOAPRepositoryImpl.RequestParameters;

import org.ksoap2.serialization.SoapObject;

public class LoginBusinessImpl implements LoginBusiness {
	// Default Tag for the logs
	private static final String LOG_TAG = LoginBusiness.class.getSimpleName();

	private static final String TAG_REASON = "reason";

	private SOAPRepository soapRepository = new SOAPRepositoryImpl();

	@Override
	public boolean auditLogin(UserDTO user, String reason) {
		// user must be non-null, since its name is logged before the call.
		Log.v(LOG_TAG, "Start logging in: " + user.getUser());

		boolean isLogged = false;

		RequestParameters[] params = { new RequestParameters(TAG_REASON, reason) };

		SoapObject mbResponse;
		try {
			mbResponse = soapRepository.callWebService(user, LOGIN_SERVICE_PATH, OPERATION_NAME_LOGIN_WEBSERVICE,
					WSDL_TARGET_NAMESPACE_LOGIN, params);
			// Success means only that the service returned a non-null response; its content is not
			// inspected.
			if (mbResponse != null) {
				Log.v(LOG_TAG, "Login successfull");
				isLogged = true;
			} else
				isLogged = false;

		} catch (SOAPRepositoryException exceptionMessage) {
			// Only SOAPRepositoryException is turned into false; unchecked exceptions from the
			// call propagate to the caller.
			Log.v(LOG_TAG, "Login failed");
			isLogged = false;
		}

		return isLogged;
	}
}
