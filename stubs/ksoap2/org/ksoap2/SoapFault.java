// Replaces ksoap2's SoapFault (org.ksoap2): own code written from the app's needs.
package org.ksoap2;

import java.io.IOException;

/** A SOAP 1.1 Fault returned by the server in place of a response. */
public class SoapFault extends IOException {
	public final String faultcode;
	/**
	 * This stub has no faultactor or detail fields, which ksoap2's SoapFault has.
	 */
	public final String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super("SOAP Fault " + faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
