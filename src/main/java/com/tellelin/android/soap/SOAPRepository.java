package com.tellelin.android.soap;

import com.tellelin.android.data.UserDTO;
import com.tellelin.android.exceptions.SOAPRepositoryException;
import com.tellelin.android.soap.SOAPRepositoryImpl.RequestParameters;

import org.ksoap2.serialization.SoapObject;

/**
 * Contract for one SOAP operation call; the business classes pass a null parameter array for
 * operations that take no arguments.
 */
public interface SOAPRepository {
	/**
	 * Calls an operation of a web service and returns its response.
	 * 
	 * @throws SOAPRepositoryException
	 */
	public SoapObject callWebService(UserDTO user, String servicePath, String operationName, String namespace, RequestParameters[] requestParams)
			throws SOAPRepositoryException;
}
