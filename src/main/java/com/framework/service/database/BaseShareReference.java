package com.framework.service.database;

import android.app.Activity;
import android.content.SharedPreferences;

import com.framework.context.BaseApplication;

import java.util.Map;

public class BaseShareReference {
	
	/**
	 * @param content A.B
	 * @param value content=value
	 */
	public static <E> void save(String content, E value) {
		String[] args = content.split("\\.");
		if (value != null) {
			saveData(args[0], args[1], value);
		}
	}
	
	/**
	 * @param name
	 * @param content
	 * @param value
	 */
	public static <E> void saveData(String name,String content, E value) {
		if (value instanceof Boolean) {
			getRef(name).edit().putBoolean(content, (Boolean) value).commit();
		} else if (value instanceof Integer) {
			getRef(name).edit().putInt(content, (Integer) value).commit();
		} else if (value instanceof Long) {
			getRef(name).edit().putLong(content, (Long) value).commit();
		} else if (value instanceof Float) {
			getRef(name).edit().putFloat(content, (Float) value).commit();
		} else {
			getRef(name).edit().putString(content, value.toString().trim()).commit();
		}
	}

	/**
	 * @param content(A.B)
	 * @return String
	 */
	public static String getString(String content) {
		String[] args = content.split("\\.");
		return getRef(args[0]).getString(args[1], "");
	}

	/**
	 * @param content(A.B)
	 * @return int
	 */
	public static int getInt(String content) {
		String[] args = content.split("\\.");
		return getRef(args[0]).getInt(args[1], 0);
	}
	
	/**
	 * @param content(A.B)
	 * @return long
	 */
	public static long getLong(String content) {
		String[] args = content.split("\\.");
		return getRef(args[0]).getLong(args[1], 0);
	}

	/**
	 * @param content(A.B)
	 * @return float
	 */
	public static float getFloat(String content) {
		String[] args = content.split("\\.");
		return getRef(args[0]).getFloat(args[1], 0f);
	}

	/**
	 * @param content(A.B)
	 * @return boolean
	 */
	public static boolean getBoolean(String content) {
		String[] args = content.split("\\.");
		return getRef(args[0]).getBoolean(args[1], false);
	}
	
	
	/**
	 * @param content(A.B)
	 * @param defaultValue
	 * @return String
	 */
	public static String getString(String content,String defaultValue) {
		String[] args = content.split("\\.");
		return getRef(args[0]).getString(args[1], defaultValue);
	}

	/**
	 * @param content(A.B)
	 * @param defaultValue
	 * @return int
	 */
	public static int getInt(String content,int defaultValue) {
		String[] args = content.split("\\.");
		return getRef(args[0]).getInt(args[1], defaultValue);
	}
	
	/**
	 * @param content(A.B)
	 * @param defaultValue
	 * @return long
	 */
	public static long getLong(String content, long defaultValue) {
		String[] args = content.split("\\.");
		return getRef(args[0]).getLong(args[1], defaultValue);
	}

	/**
	 * @param content(A.B)
	 * @param defaultValue
	 * @return float
	 */
	public static float getFloat(String content,float defaultValue) {
		String[] args = content.split("\\.");
		return getRef(args[0]).getFloat(args[1], defaultValue);
	}

	/**
	 * @param content(A.B)
	 * @param defaultValue
	 * @return boolean
	 */
	public static boolean getBoolean(String content,boolean defaultValue) {
		String[] args = content.split("\\.");
		return getRef(args[0]).getBoolean(args[1], defaultValue);
	}

	/**
	 *获取值
	 * @param name
	 * @param content
	 * @param defaultValue
	 * @return String
	 */
	public static String getString(String name,String content,String defaultValue) {
		return getRef(name).getString(content, defaultValue);
	}
	
	/**
	 *获取值
	 * @param name
	 * @param content
	 * @param defaultValue
	 * @return int
	 */
	public static int getInt(String name,String content,int defaultValue) {
		return getRef(name).getInt(content, defaultValue);
	}
	
	/**
	 *获取值
	 * @param name
	 * @param content
	 * @param defaultValue
	 * @return long
	 */
	public static long getLong(String name,String content,long defaultValue) {
		return getRef(name).getLong(content, defaultValue);
	}
	
	/**
	 *获取值
	 * @param name
	 * @param content
	 * @param defaultValue
	 * @return float
	 */
	public static float getFloat(String name,String content,float defaultValue) {
		return getRef(name).getFloat(content, defaultValue);
	}
	
	/**
	 *获取值
	 * @param name
	 * @param content
	 * @param defaultValue
	 * @return boolean
	 */
	public static boolean getBoolean(String name,String content,boolean defaultValue) {
		return getRef(name).getBoolean(content, defaultValue);
	}
	
	
	public static Map<String, ?> getAll(String name){
		return getRef(name).getAll();
	}
	
	/**
	 * 根据key值删除数据
	 * @param name
	 * @param key
	 */
	public static void delete(String name,String key){
		getRef(name).edit().remove(key).commit();
	}
	
	/**
	 * 清空该配置文件的全部数据
	 * @param name
	 */
	public static void deleteAll(String name){
		 getRef(name).edit().clear().commit();
	}
	
	private static SharedPreferences getRef(String name) {
		return BaseApplication.getContext().getSharedPreferences(name,Activity.MODE_PRIVATE);
	}
	
	
	
}
