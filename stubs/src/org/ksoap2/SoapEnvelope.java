package org.ksoap2;

import java.io.EOFException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (ksoap2-android is not served by a registry).
 * A SOAP 1.1 envelope: bodyOut is written into its Body, the Body of the answer is read into bodyIn;
 * a SOAP fault in the answer comes out as an IOException carrying its faultstring.
 * Only what SoapOperator, SoapRpc and SoapParams use is here.
 */
public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** the Body's content of the answer */
	public Object bodyIn;
	/** the Body's content of the request */
	public Object bodyOut;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("i", XSI);
		writer.setPrefix("d", XSD);
		writer.setPrefix("c", ENC);
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Header");
		writer.endTag(ENV, "Header");
		writer.startTag(ENV, "Body");
		writeBody(writer);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
	}

	protected void writeBody(XmlSerializer writer) throws IOException {
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG && "Header".equals(parser.getName())) {
			skip(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG) {
			if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
				throw new IOException(faultString(parser));
			}
			parseBody(parser);
		}
	}

	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		skip(parser);
	}

	/** skips the element the parser stands on, up to its end tag */
	protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				depth++;
				break;
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.END_DOCUMENT:
				throw new EOFException("the answer ends inside an element");
			default:
				break;
			}
		}
	}

	private static String faultString(XmlPullParser parser) throws IOException, XmlPullParserException {
		String code = null, string = null;
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if ("faultcode".equals(parser.getName())) {
				code = parser.nextText();
			} else if ("faultstring".equals(parser.getName())) {
				string = parser.nextText();
			} else {
				skip(parser);
			}
		}
		return "SOAP fault " + code + ": " + string;
	}
}
