package org.ksoap2.serialization;

import android.util.Base64;

import org.ksoap2.SoapEnvelope;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android is not
 * served by a registry). Writes the SoapObject set by setOutputSoapObject as the Body: with dotNet the
 * operation and its parameters are in the operation's namespace (the .NET/document form), otherwise the
 * operation is qualified and its parameters are unqualified with xsi types (the RPC form). Strings are
 * written as text, byte[] as base64. Reads the answer's Body element into bodyIn as a SoapObject whose
 * properties are SoapPrimitive (text-only elements) or nested SoapObject.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * The answer: null when the answer's element is empty, its only property when it has one, else
	 * the list of its properties.
	 */
	public Object getResponse() {
		if (bodyIn == null) {
			return null;
		}
		SoapObject body = (SoapObject) bodyIn;
		if (body.getPropertyCount() == 0) {
			return null;
		}
		if (body.getPropertyCount() == 1) {
			return body.getProperty(0);
		}
		List<Object> all = new ArrayList<Object>();
		for (int i = 0; i < body.getPropertyCount(); i++) {
			all.add(body.getProperty(i));
		}
		return all;
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		SoapObject object = (SoapObject) bodyOut;
		if (object == null) {
			return;
		}
		String namespace = object.getNamespace() == null ? "" : object.getNamespace();
		writer.setPrefix(dotNet ? "" : "n0", namespace);
		writer.startTag(namespace, object.getName());
		if (!dotNet) {
			writer.attribute(ENC, "root", "1");
		}
		String propertyNamespace = dotNet ? namespace : "";
		for (int i = 0; i < object.getPropertyCount(); i++) {
			Object value = object.getProperty(i);
			writer.startTag(propertyNamespace, object.getPropertyName(i));
			if (value == null) {
				writer.attribute(XSI, "nil", "true");
			} else if (value instanceof byte[]) {
				if (!dotNet) {
					writer.attribute(XSI, "type", "d:base64Binary");
				}
				writer.text(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
			} else {
				if (!dotNet) {
					writer.attribute(XSI, "type", "d:string");
				}
				writer.text(value.toString());
			}
			writer.endTag(propertyNamespace, object.getPropertyName(i));
		}
		writer.endTag(namespace, object.getName());
	}

	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		Object body = read(parser);
		bodyIn = body instanceof SoapObject ? body
				: new SoapObject(parser.getNamespace(), parser.getName());
	}

	/** reads the element the parser stands on: text only gives a SoapPrimitive, child elements a SoapObject */
	private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace(), name = parser.getName();
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(namespace, name);
				}
				String child = parser.getName();
				object.addProperty(child, read(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new EOFException("the answer ends inside " + name);
			}
		}
		return object != null ? object : new SoapPrimitive(namespace, name, text.toString());
	}
}
