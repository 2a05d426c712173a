/*
 * Fetches the current user's profile over SOAP by calling the getCurrentUser operation through a
 * SOAPRepositoryImpl, then turns the returned SoapObject into a UserDTO with SoapConverter.
 */
package com.tellelin.android.soap.business;

import android.util.Log;

import com.tellelin.android.data.UserDTO;
import com.tellelin.android.exceptions.SOAPRepositoryException;
import com.tellelin.android.soap.SOAPRepository;
import com.tellelin.android.soap.SOAPRepositoryImpl;
import com.tellelin.android.util.SoapConverter;

import org.ksoap2.serialization.SoapObject;

public class UserBusinessImpl implements UserBusiness {
	/**
	 * The tag is taken from the interface, so log lines read UserBusiness rather than
	 * UserBusinessImpl.
	 */
	private final static String LOG_TAG = UserBusiness.class.getSimpleName();
	private SOAPRepository soapRepository;

    public UserBusinessImpl() {
        soapRepository = new SOAPRepositoryImpl();
    }

    /**
     * Get the current user from the server.
     * 
     * @param user
     *            the user
     * @return the current user or null
     */
    public UserDTO getCurrentUser(UserDTO user) {
        // Every failure path ends in a warning log and a null return, so callers can't tell these
        // cases apart: a null response, a repository exception or any other exception.
        try {

            SoapObject response = soapRepository.callWebService(user, USER_PROFILE_SERVICE_PATH,
                    OPERATION_NAME_GET_CURRENT_USER, WSDL_TARGET_NAMESPACE_USER, null);

            if (response != null) {
                return SoapConverter.parseUser(response);
            } else {
                Log.w(LOG_TAG, "Response from WebService was null");
            }

        } catch (SOAPRepositoryException e) {
            Log.w(LOG_TAG, "Error in service call");
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error in service call");
        }

        return null;
    }

}
