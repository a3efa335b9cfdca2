package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (ksoap2-android is not served by a
 * registry): an element of a SOAP body, by namespace and name, with its properties in order.
 * A property's value is a String (or anything written by its toString), a byte[] (written as base64),
 * a SoapPrimitive or a nested SoapObject.
 */
public class SoapObject {

	protected String namespace;
	protected String name;
	protected List<String> propertyNames = new ArrayList<String>();
	protected List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public int getPropertyCount() {
		return propertyValues.size();
	}

	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	public String getPropertyName(int index) {
		return propertyNames.get(index);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < propertyValues.size(); i++) {
			sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
