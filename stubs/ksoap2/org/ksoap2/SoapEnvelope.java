// Replaces ksoap2's envelope serialization (org.ksoap2): own code written from the app's needs.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Writes a SOAP 1.1 request envelope from a SoapObject tree and reads a response envelope back into one. */
public class SoapEnvelope {
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * The envelope whose Body holds the request as an element in its namespace; its children
	 * are written without namespace, in order. Null values are left out.
	 */
	public static byte[] write(SoapObject request) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soapenv:Envelope xmlns:soapenv=\"").append(ENV).append("\"><soapenv:Body>");
		sb.append("<n0:").append(request.getName()).append(" xmlns:n0=\"").append(escape(request.getNamespace())).append("\">");
		writeChildren(sb, request);
		sb.append("</n0:").append(request.getName()).append('>');
		sb.append("</soapenv:Body></soapenv:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void writeChildren(StringBuilder sb, SoapObject object) {
		PropertyInfo info = new PropertyInfo();
		for (int i = 0; i < object.getPropertyCount(); i++) {
			object.getPropertyInfo(i, info);
			Object value = info.getValue();
			if (value == null) {
				continue;
			}
			sb.append('<').append(info.getName()).append('>');
			if (value instanceof SoapObject) {
				writeChildren(sb, (SoapObject) value);
			} else {
				sb.append(escape(value.toString()));
			}
			sb.append("</").append(info.getName()).append('>');
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The first element of the Body as a SoapObject named by its local name. Child elements
	 * become SoapObjects, text elements their text, empty ones empty SoapObjects, nil ones null.
	 * A Fault is thrown as SoapFault; XML that is not an envelope as IOException.
	 */
	public static SoapObject read(InputStream in) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Errors are thrown, not printed.
			builder.setErrorHandler(new DefaultHandler());
			doc = builder.parse(in);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Unreadable SOAP response: " + e.getMessage(), e);
		}
		Element body = firstChild(doc.getDocumentElement(), "Body");
		Element response = body == null ? null : firstChild(body, null);
		if (!"Envelope".equals(doc.getDocumentElement().getLocalName()) || response == null) {
			throw new IOException("No SOAP response in the envelope");
		}
		if ("Fault".equals(response.getLocalName()) && ENV.equals(response.getNamespaceURI())) {
			throw new SoapFault(text(firstChild(response, "faultcode")), text(firstChild(response, "faultstring")));
		}
		return toObject(response);
	}

	private static SoapObject toObject(Element element) throws IOException {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				object.addProperty(n.getLocalName(), toValue((Element) n));
			}
		}
		return object;
	}

	private static Object toValue(Element element) throws IOException {
		if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
			return null;
		}
		if (firstChild(element, null) != null) {
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() > 0) {
					throw new IOException("Mixed text and elements in " + element.getLocalName());
				}
			}
			return toObject(element);
		}
		String text = element.getTextContent();
		// Text comes back as a String in this stub, where ksoap2 gives a SoapPrimitive.
		return text.isEmpty() ? toObject(element) : text;
	}

	/** First child element with that local name, or the first child element when name is null. */
	private static Element firstChild(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element element) {
		return element == null ? null : element.getTextContent();
	}
}
