// Replaces ksoap2's HTTP transport (org.ksoap2.transport): own code written from the app's needs.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;

/** Posts SOAP 1.1 requests to one URL. */
public class HttpTransport {
	private final String url;

	public HttpTransport(String url) {
		this.url = url;
	}

	/**
	 * Posts the request envelope with the given extra headers and returns the first element of
	 * the response Body. An HTTP error status throws IOException, a Fault SoapFault.
	 */
	public SoapObject call(String soapAction, SoapObject request, Map<String, String> headers) throws IOException {
		byte[] body = SoapEnvelope.write(request);
		// No connect or read timeout is set, so a silent server blocks the call; ksoap2 applies a
		// default timeout.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			int status = connection.getResponseCode();
			if (status >= 400) {
				// A Fault comes with an error status (500); any other error body is not read.
				InputStream error = connection.getErrorStream();
				if (error != null) {
					try {
						SoapEnvelope.read(error);
					} catch (SoapFault fault) {
						throw fault;
					} catch (IOException notAnEnvelope) {
						// fall through to the status error
					}
				}
				throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + " from " + url);
			}
			return SoapEnvelope.read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
