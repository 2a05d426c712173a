// Replaces ksoap2's PropertyInfo (org.ksoap2.serialization): own code written from the app's calls.
package org.ksoap2.serialization;

/**
 * One named child of a SoapObject: its element name and its value (a String for a text element,
 * a SoapObject for a complex one, null for a nil one, or the value given to addProperty).
 */
public class PropertyInfo {
	/**
	 * Only name and value here; ksoap2's PropertyInfo also carries namespace and type.
	 */
	private String name;
	private Object value;

	public PropertyInfo() {
	}

	PropertyInfo(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	void set(PropertyInfo other) {
		name = other.name;
		value = other.value;
	}
}
