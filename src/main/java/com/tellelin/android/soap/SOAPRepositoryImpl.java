package com.tellelin.android.soap;

import android.util.Base64;
import android.util.Log;

import com.tellelin.android.data.UserDTO;
import com.tellelin.android.exceptions.SOAPRepositoryException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransport;

/**
 * Calls a SOAP 1.1 operation at the user's server with HTTP Basic authentication and returns the
 * operation's response element. Every failure is thrown as SOAPRepositoryException.
 */
public class SOAPRepositoryImpl implements SOAPRepository {
	// Default Tag for the logs
	private static final String LOG_TAG = SOAPRepository.class.getSimpleName();

	/**
	 * One parameter of a call: a text value, or a SoapObject sent as nested elements.
	 */
	public static class RequestParameters {
		private final String name;
		private final Object value;

		public RequestParameters(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public RequestParameters(String name, SoapObject value) {
			this.name = name;
			this.value = value;
		}
	}

	@Override
	public SoapObject callWebService(UserDTO user, String servicePath, String operationName, String namespace,
			RequestParameters[] requestParams) throws SOAPRepositoryException {
		// The operation element carries the parameters as children, in array order.
		SoapObject request = new SoapObject(namespace, operationName);
		// Null means an operation without parameters.
		if (requestParams != null) {
			for (RequestParameters param : requestParams)
				request.addProperty(param.name, param.value);
		}

		try {
			// Credentials are sent with the first request rather than after a challenge.
			String credentials = user.getUser() + ":" + user.getPassword();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Authorization",
					"Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));

			HttpTransport transport = new HttpTransport(user.getServer() + servicePath);
			// The URL is the server and path joined with no separator added. The SOAPAction is the
			// namespace and operation joined by "/" and quoted.
			return transport.call("\"" + namespace + "/" + operationName + "\"", request, headers);
		} catch (Exception e) {
			// Every failure, including a SOAP fault or a null user, becomes
			// SOAPRepositoryException with the cause kept.
			Log.w(LOG_TAG, "Call of " + operationName + " failed: " + e.getMessage());
			throw new SOAPRepositoryException(e.getMessage(), e);
		}
	}
}
