/*
 * Turns an XML response string into a list of objects by walking XmlPull events in one pass. Each
 * class element names the type of the next object, its property children fill it, and its end tag
 * adds it to the list. Properties become map entries or are set through one-String-argument
 * methods found by reflection. A nonzero msgcode records a ResultException that is thrown only
 * after the whole document is read, with any later msginfo text as its message. Tag names and the
 * entity package are public static fields shared by every caller, and tag names are matched
 * ignoring case.
 */
package com.framework.service.network.parser;

import android.text.TextUtils;

import com.framework.context.BaseApplication;
import com.framework.service.network.ResultException;
import com.framework.system.Logs;

import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML解析器
 *
 */
public class XmlParser {

    public static String root = "root";
    public static String errorCode = "msgcode";
    public static String errorMessage = "msginfo";
    public static String xmlClass = "class";
    /**
     * When false, the class attribute is cut to its last dot-separated segment: "a.b.User" becomes
     * "User", which is then looked up as a simple type or prefixed with entityPackage.
     */
    public static boolean isSimpleClass = false;

    /**
     * Read once, when the class is initialized, from the application's args, so BaseApplication
     * must be set up before XmlParser is first touched.
     */
    public static String entityPackage = BaseApplication.getApplication().getArgs().entityPackage;
    public static String property = "property";

    /**
     * Any parser, class-loading or instantiation failure is wrapped in a new ResultException,
     * which discards the items parsed so far.
     */
    public static <T> List<T> xml2Result(String xmlString) throws ResultException {
        Logs.e(xmlString);
        List<T> mlist = new ArrayList<T>();
        T obj = null;
        Class<?> cltemp = null;
        ResultException exception = null;
        try {
            StringReader sr = new StringReader(xmlString);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(sr);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if(root.equalsIgnoreCase(tag)){
                            // 根节点无需处理
                        }else if(errorCode.equalsIgnoreCase(tag)){
                            String code = xpp.nextText();
                            // An empty code or "0" means success. Any other text, such as "1001",
                            // creates the pending exception.
                            if(!TextUtils.isEmpty(code) && !"0".equals(code)){
                                exception = new ResultException();
                                exception.setCode(code);
							}
                        }else if(errorMessage.equalsIgnoreCase(tag)){
                            // The message is kept only when msgcode came earlier in the document
                            // and was nonzero. Otherwise the msginfo text is not read here.
                            if(exception != null){
                                exception.setMessage(xpp.nextText());
                            }
                        }else if(xmlClass.equalsIgnoreCase(tag)){
                            // The class name comes from the first attribute, whatever that
                            // attribute is called.
                            String className = xpp.getAttributeValue(0);
                            if(!isSimpleClass){
                                String[] temps = className.split("\\.");
                                className = temps[temps.length - 1];
                            }
                            // Only Map, HashMap and String map to built-in types. Any other name
                            // is loaded from entityPackage and needs a no-argument constructor.
                            cltemp = getSimpleElement(className);
                            if(cltemp == null){
                                className = entityPackage + "." + className;
                                cltemp = Class.forName(className);
                                obj = (T) cltemp.newInstance();
                            }else{
                                if(String.class == cltemp){
                                    // nextText leaves the parser on the class end tag. The
                                    // continue skips the xpp.next() at the bottom of the loop, so
                                    // that END_TAG is still handled and the string is added to the
                                    // list.
                                    obj = (T) xpp.nextText();
                                    eventType = xpp.getEventType();
                                    continue;
                                }else if(HashMap.class == cltemp){
                                    obj = (T) new HashMap<String, String>();
                                }
                            }

                        }else if(property.equalsIgnoreCase(tag)){
                            String attrName = xpp.getAttributeValue(0);
                            // nextText consumes the text up to the property's end tag, so the
                            // loop's next() moves past that end tag.
                            String attrValue = xpp.nextText();
                            setValue(obj, cltemp, attrName, attrValue);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if(xmlClass.equalsIgnoreCase(tag)){
                            if(obj != null){
                                mlist.add(obj);
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ResultException(e);
        }
        // The server-reported error takes precedence over any objects that were parsed, and is
        // thrown only after the entire document has been read.
        if(exception != null){
            throw exception;
        }
        return mlist;
    }

    /**
     * Matches exact, case-sensitive names only. Any other name returns null, which sends the
     * caller to Class.forName.
     */
    private static Class<?> getSimpleElement(String classString){
        Class<?> clType = null;
        if("Map".equals(classString) || "HashMap".equals(classString)){
            clType = HashMap.class;
        }else if("String".equals(classString)){
            clType = String.class;
        }
        return clType;
    }

    @SuppressWarnings("unchecked")
    private static void setValue(Object obj,Class<?> clz,String attrName,String attrValue){
        if(obj instanceof Map){
            ((Map<String, String>)obj).put(attrName, attrValue);
        }else{
            try {
                Method method = clz.getDeclaredMethod(attrName, String.class);
                if(!TextUtils.isEmpty(attrValue) && method != null){
                    method.invoke(obj, attrValue);
                }
            } catch (Exception e) {
            }
        }
    }
}
