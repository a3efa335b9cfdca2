package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE (ksoap2-android is not served by a
 * registry): POSTs the envelope as SOAP 1.1 (text/xml, SOAPAction header) to the URL and reads the
 * answer into it. Connection failures and timeouts come out as IOException (SocketTimeoutException,
 * EOFException for a cut-off answer), an HTTP status other than 200 as IOException (a SOAP fault sent
 * with status 500 as IOException carrying its faultstring), a malformed answer as XmlPullParserException.
 */
public class HttpTransportSE {

	protected String url;
	protected int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = createRequestData(envelope);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
			connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream os = connection.getOutputStream();
			os.write(request);
			os.close();
			int status = connection.getResponseCode();
			InputStream is = status == HttpURLConnection.HTTP_OK ? connection.getInputStream()
					: connection.getErrorStream();
			if (status != HttpURLConnection.HTTP_OK && (status != HttpURLConnection.HTTP_INTERNAL_ERROR || is == null)) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			try {
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				parser.setInput(is, null);
				envelope.parse(parser);
			} finally {
				is.close();
			}
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
		} finally {
			connection.disconnect();
		}
	}

	private byte[] createRequestData(SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		XmlSerializer writer = XmlPullParserFactory.newInstance().newSerializer();
		writer.setOutput(bos, "UTF-8");
		envelope.write(writer);
		writer.flush();
		return bos.toByteArray();
	}
}
