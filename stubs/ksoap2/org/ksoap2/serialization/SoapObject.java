// Replaces ksoap2's SoapObject (org.ksoap2.serialization): own code written from the app's calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * An XML element with ordered named children; names may repeat. Text children are held as their
 * String, complex children as SoapObjects. Lookup by name returns the first child of that name.
 */
public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	/** An anonymous element, used as a parameter value or a nested item. */
	public SoapObject() {
		this(null, null);
	}

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	/** The element name (for a parsed response, the local name of the element). */
	public String getName() {
		return name;
	}

	/** Appends a child and returns this object, so calls can be chained. */
	public SoapObject addProperty(String name, Object value) {
		properties.add(new PropertyInfo(name, value));
		return this;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public Object getProperty(int index) {
		return properties.get(index).getValue();
	}

	/** The first child with that name; throws when there is none. */
	public Object getProperty(String name) {
		PropertyInfo info = find(name);
		if (info == null) {
			throw new RuntimeException("illegal property: " + name);
		}
		return info.getValue();
	}

	public boolean hasProperty(String name) {
		return find(name) != null;
	}

	public String getPropertyAsString(int index) {
		return getProperty(index).toString();
	}

	/** Text of the first child with that name; throws when there is none. */
	public String getPropertyAsString(String name) {
		return getProperty(name).toString();
	}

	/** Text of the first child with that name, or "" when there is none. */
	public String getPropertySafelyAsString(String name) {
		PropertyInfo info = find(name);
		if (info == null || info.getValue() == null) {
			return "";
		}
		return info.getValue().toString();
	}

	/** Text of a simple child; throws when there is none, "" when it is complex or nil. */
	public String getPrimitivePropertyAsString(String name) {
		return primitiveText(getProperty(name));
	}

	/** Text of a simple child, or "" when it is absent, complex or nil. */
	public String getPrimitivePropertySafelyAsString(String name) {
		PropertyInfo info = find(name);
		return info == null ? "" : primitiveText(info.getValue());
	}

	/** Fills info with the name and value of the child at index; properties is not used. */
	public void getPropertyInfo(int index, Hashtable<?, ?> properties, PropertyInfo info) {
		getPropertyInfo(index, info);
	}

	public void getPropertyInfo(int index, PropertyInfo info) {
		info.set(properties.get(index));
	}

	private PropertyInfo find(String name) {
		for (PropertyInfo info : properties) {
			if (name.equals(info.getName())) {
				return info;
			}
		}
		return null;
	}

	private static String primitiveText(Object value) {
		if (value == null || value instanceof SoapObject) {
			return "";
		}
		return value.toString();
	}

	/** "" for an empty element, otherwise name{child=value; ...}. */
	@Override
	public String toString() {
		// An empty object gives "" here, so an empty element reads as empty text; ksoap2 gives
		// name{}.
		if (properties.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder(name == null ? "anyType" : name).append('{');
		for (PropertyInfo info : properties) {
			sb.append(info.getName()).append('=').append(info.getValue()).append("; ");
		}
		return sb.append('}').toString();
	}
}
