/*
 * Writes error-level log lines, and only when the app's ApplicationInfo flags include
 * FLAG_DEBUGGABLE. Basic values, and null shown as "NULL", are logged through toString. Any other
 * object is dumped by reflection as its class name followed by each declared field and its value.
 */
package com.framework.system;

import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.view.View;

import com.framework.context.BaseApplication;

import java.lang.reflect.Field;
import java.util.List;

public class Logs {

	private static final String tag = "PoliceCheck";
	/**
	 * Read once at class initialization from BaseApplication's context, which must exist before
	 * the first log call.
	 */
	private static int flag = BaseApplication.getContext().getApplicationInfo().flags;

	/*** 
	 * 输出日志<br/>
	 * 一次打印多行日志
	 * @param msg 
	 */
	public static <E> void e(List<E> msg) {
		if ((flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			for (E element : msg) {
				// Each list element is logged on its own, so each non-basic element produces its
				// own field dump.
				if(!reflect(tag, element, LogType.E)){
					Log.e(tag, element != null ? element.toString() : "NULL");
				}
			}
		}
	}
	/*** 
	 * 输出日志<br/>
	 * 一次打印一行日志
	 * @param msg 
	 */
	public static <E> void e(E msg) {
		if ((flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			if(!reflect(tag, msg, LogType.E)){
				Log.e(tag, msg != null ? msg.toString() : "NULL");
			}
		}
	}
	/*** 
	 * 输出日志<br/>
	 * 自定义TAG
	 * @param tag 
	 * @param msg 
	 */
	public static <E> void e(String tag, E msg) {
		if ((flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			if(!reflect(tag, msg, LogType.E)){
				Log.e(tag, msg != null ? msg.toString() : "NULL");
			}
		}
	}

	/**
	 * 判断值是否是基础类型(null也视为基础类型)
	 * @param value
	 * @return
	 */
	private static <E> boolean isBaseType(E value) {

		if (value == null) {
			return true;
		}
		// Short, Byte, Character and other types not listed here count as non-basic and are dumped
		// by reflection.
		if (value instanceof Integer || value instanceof Float
				|| value instanceof Double || value instanceof String
				|| value instanceof Boolean || value instanceof Long) {

			return true;
		}
		return false;
	}

	enum LogType{
		I ,E
	}
	/**
	 * 反射<br/>
	 * 使用反射打印类所有成员值信息
	 * @param tag 
	 * @param value 
	 * @param type
	 * @return
	 */
	private static <E> boolean reflect(String tag, E value, LogType type) {
		// 如果为基础类型,直接返回

		if (isBaseType(value)) {
			return false;
		}

		Class<?> cl = value.getClass();

		// Only fields declared by the object's own class are included. Inherited fields are left
		// out.
		Field[] fb = cl.getDeclaredFields();

		String fieldString = "";
		String head = "Class:"+cl.getSimpleName()+"\n";
		try {

			for (Field f : fb) {
				// Making the field accessible lets private fields be read.
				f.setAccessible(true);

				fieldString += "    " + f.getName() + ":" + f.get(value) + "\n";
			}

			if (type == LogType.I) {
				Log.i(tag, head+fieldString);
			} else {
				Log.e(tag, head+fieldString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true even when reading a field failed, so the caller does not fall back to
		// toString.
		return true;
	}

	public static void debugMeasureSpec(String msg, int spec) {
		int size = View.MeasureSpec.getSize(spec);;
		int m = View.MeasureSpec.getMode(spec);
		String mode;
		if (m == View.MeasureSpec.AT_MOST) {
			mode="AT_MOST@WEAP_CONTENT";
		}else if(m == View.MeasureSpec.EXACTLY){
			mode = "EXACTLY@MATH_PARENT/EXACTLY_SIZE";
		}else {
			mode = "UNSPECIFIED@OTHER";
		}
		// Goes through e, so it logs only in debuggable builds.
		e(msg+"-----Mode:"+mode+",Size:"+size);
	}
}
