package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive (ksoap2-android is not served by
 * a registry): an element of a SOAP answer that holds text only; toString gives the text.
 */
public class SoapPrimitive {

	private String namespace;
	private String name;
	private String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
