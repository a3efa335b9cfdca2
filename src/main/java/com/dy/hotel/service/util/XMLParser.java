/*
 * Builds the request XML from entity lists by reflecting over declared fields, and reads the
 * response XML into a Bundle with keys requestOk, error, returnValue and result. Responses are
 * expected as Response (error and return attributes), then Resultset, then Row elements whose
 * children are named like lowercase entity fields.
 */
package com.dy.hotel.service.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import com.dy.hotel.base.App;
import com.dy.hotel.service.dao.Share;
import com.framework.system.Logs;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XMLParser {
	
	private static String Response = "Response";
	private static String Resultset = "Resultset";
	private static String Row = "Row";
	private static String Request = "Request";
	private static String Parametersset = "Parametersset";
	private static String Parameter = "Parameter";

	public static <T> Bundle getObjectFromXML(String xml, Class<T> clazz) {
		Logs.e("get is \n\r " + xml);
		Bundle bundle = new Bundle();
		List<T> list = null;
		T t = null;
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try {
			Reader reader = new StringReader(xml);
			parser.setInput(reader); // 设置输入流
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (Response.equalsIgnoreCase(nodeName)) {
						String error = parser.getAttributeValue("", "error");
						bundle.putString("returnValue", parser.getAttributeValue("",
								"return"));
						// Any error other than OK returns at once, so the Bundle then has no
						// "result".
						if (!"OK".equalsIgnoreCase(error)) {
							bundle.putBoolean("requestOk", false);
							bundle.putString("error", error);
							return bundle;
						}
						bundle.putBoolean("requestOk", true);
						bundle.putString("error", error);
						break;
					}
					// Without a target class only the status keys are filled.
					if (clazz == null) {
						break;
					}
					
					if (Resultset.equalsIgnoreCase(nodeName)) {
						list = new ArrayList<T>();
						break;
					}
					if (Row.equalsIgnoreCase(nodeName)) {
						// A java.lang type is built from the row text by its String constructor.
						// nextText consumes the row's end tag, so the row is added here rather
						// than in the END_TAG branch.
						if (ObjectUtils.isBasicData(clazz)) {
							// nextText 读到行的结束标签，此处直接加入列表
							t = clazz.getConstructor(String.class).newInstance(parser.nextText());
							list.add(t);
						} else {
							// Other types need a public no-argument constructor; the object is
							// added when the Row end tag arrives.
							t = clazz.newInstance();
						}
						break;
					}
					
					Field field = null;
					try {
						// The element name is lowercased before lookup, so "RoomNo" fills a field
						// named roomno.
						field = clazz.getDeclaredField(nodeName.toLowerCase(Locale.getDefault()));
					} catch (NoSuchFieldException e) {
						// 实体中无此字段，跳过
					}
					// nextText consumes the element's end tag and throws if it has child elements;
					// that lands in the outer catch as a failure.
					String value = parser.nextText();
					// Only String fields with non-empty text are set; other fields keep their
					// defaults.
					if (field != null && field.getType() == String.class && !TextUtils.isEmpty(value)){
						field.setAccessible(true);
						field.set(t, value);
					}
					
					break;
				case XmlPullParser.END_TAG:
					if (Row.equalsIgnoreCase(nodeName)) {
						if (t != null) {
							list.add(t);
						}
					} else if (Resultset.equalsIgnoreCase(nodeName)) {
						// The list is stored only when Resultset closes, so a document cut off
						// before then gives no "result".
						if (list != null)
							bundle.putSerializable("result", (Serializable) list);
					}
				// Falling through from END_TAG only reaches this break.
				default:
					break;
				}
				eventType = parser.next(); // 读取下一个xml节点的标志位(开始/结束/内容)
			}
		} catch (Exception e) {
			e.printStackTrace();// 打印中间出现的异常
			// Any parse or reflection error turns into requestOk false with a fixed failure
			// message, replacing any status set earlier.
			bundle.putBoolean("requestOk", false);
			bundle.putString("error", "网络连接失败");
		}
		return bundle;
	}
	
	public static <T> String setObjectToXML(List<T> list, String name) {
		String result = "";
		XmlSerializer xs = Xml.newSerializer();
		StringWriter sw = new StringWriter();

		try {
			xs.setOutput(sw);
			xs.startDocument("UTF-8", true);

			xs.startTag("", Request);
			xs.attribute("", "name", name);

			if (App.user != null) {
				// Missing credentials are read from Share and written back into App.user, so later
				// calls take the else branch.
				if (App.user.getUsername() == null ||
						App.user.getUserpwd() == null) {
					xs.startTag("", "Username");
					xs.text(Share.getString("user.name"));
					xs.endTag("", "Username");
					xs.startTag("", "Userpwd");
					xs.text(Share.getString("abc.abc"));
					xs.endTag("", "Userpwd");
					
					App.user.setUsername(Share.getString("user.name"));
					App.user.setUserpwd(Share.getString("abc.abc"));
				} else {
					xs.startTag("", "Username");
					xs.text(App.user.getUsername());
					xs.endTag("", "Username");
					xs.startTag("", "Userpwd");
					xs.text(App.user.getUserpwd());
					xs.endTag("", "Userpwd");
				}
			}
			if (list == null || list.size() == 0) {
			} else {
				xs.startTag("", Parametersset);
				// Field names come from the first element's class and are used for every element,
				// so the list must hold one class; only declared fields count, not inherited ones.
				Field[] fields = list.get(0).getClass().getDeclaredFields();	// 得到类字段
				
				for (T t : list) {
					xs.startTag("", Parameter);
					for (Field f : fields) {
						f.setAccessible(true);	// 关闭访问检查
						String field = f.getName();
						Object value = f.get(t);
						// Null fields are left out of the request entirely.
						if (value == null) {
							continue;
						}
						xs.startTag("", field);
						xs.text(value == null ? "" : value.toString());
						xs.endTag("", field);
					}
					xs.endTag("", Parameter);
				}
				xs.endTag("", Parametersset);
			}
			xs.endTag("", Request);
			xs.endDocument();
			// Assigned only after endDocument, so any exception gives "" rather than partial XML.
			result = sw.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
