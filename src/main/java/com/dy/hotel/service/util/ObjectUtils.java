/*
 * Tells whether a class name starts with the java.lang. prefix, such as java.lang.String or
 * java.lang.Integer; null input throws.
 */
package com.dy.hotel.service.util;

public class ObjectUtils {

	private static String basicPackage = "java.lang.";

	public static boolean isBasicData(String clazzName) {
		return clazzName.startsWith(basicPackage);
	}

	public static boolean isBasicData(Class<?> clazz) {
		return isBasicData(clazz.getName());
	}

	public static boolean isBasicData(Object obj) {
		return isBasicData(obj.getClass().getName());
	}

}
