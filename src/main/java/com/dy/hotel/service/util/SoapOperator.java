/*
 * Sends one SOAP 1.1 call: post turns the list into request XML, stores it in postString for init
 * to send, then parses the getString that init left behind. These fields carry the request and
 * response, so post must fill postString before init runs.
 */
package com.dy.hotel.service.util;

import android.os.Bundle;

import com.dy.hotel.service.entity.Methods;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapOperator {

	private static String NAME_SPACE = "http://webservice.mobile.example/";
	private String methodName = "GetResponse";
	public static String endPoint = "http://203.0.113.10:8018/MobileService/services/Mobile";
	private static int TIME_OUT = 1000 * 30;
	private HttpTransportSE transport;
	private SoapObject soapObject;
	private SoapSerializationEnvelope envelope;
	private String postString;
	private String getString;

	private void init() {
		soapObject = new SoapObject(NAME_SPACE, methodName);
		soapObject.addProperty("GetResponseRequest", this.postString);
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(soapObject);
		envelope.dotNet = true;
		transport = new HttpTransportSE(endPoint, TIME_OUT);
		this.getString = null;// 失败时不解析上一次的响应
		// Up to four attempts: only an EOFException leaves i alone and retries, while success or
		// any other failure sets i to 0 and ends the loop.
		for (int i = 3; i >= 0; i--) {// 遇到EOF时重试
			
			try {
				transport.call(NAME_SPACE + methodName, envelope);				
				this.getString = envelope.getResponse().toString();
				i = 0;
			} catch (EOFException e1) {
				e1.printStackTrace();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				i = 0;
			} catch (IOException e1) {
				e1.printStackTrace();
				i = 0;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				i = 0;
			}
		}
	}
	
	public <T, E> Bundle post(Methods method, List<T> list, Class<E> clazz) {
		this.postString = XMLParser.setObjectToXML(list, method.method);
		init();
		// If every attempt failed, getString is null; the parser's StringReader then throws, and
		// its catch reports requestOk false.
		return XMLParser.getObjectFromXML(this.getString, clazz);
	}

}
