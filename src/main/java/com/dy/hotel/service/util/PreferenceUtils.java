/*
 * Reads and writes strings in one private SharedPreferences file named by NAME. Each call fetches
 * the file from the Context, so no state is held here.
 */
package com.dy.hotel.service.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的键值保存
 */
public class PreferenceUtils {

	private static final String NAME = "hotel_preference";

	/**
	 * 读取字符串，未保存时为""
	 */
	public static String getString(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * 保存字符串
	 */
	public static void setString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether it succeeded; that result is ignored
		// here.
		sp.edit().putString(key, value).commit();
	}
}
