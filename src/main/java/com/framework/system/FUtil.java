/*
 * Converts between epoch milliseconds, formatted date strings and longs whose decimal digits spell
 * a DBFormat string. Every formatter is created per call with Locale.CHINA. Most failures return 0
 * or "" instead of throwing, some after printing the stack trace.
 */
package com.framework.system;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FUtil {
	public static final String Format = "yyyy-MM-dd";
	public static final String DBFormat = "yyyyMMddHHmmss";

	public static String getFormatTime(long currentTime, String formatString){
		// Any non-positive value gives "", including the 0 that the String overload produces for
		// unparsable input.
		if(currentTime <= 0){
			return "";
		}
		String targetTime = "";
		try {
			if(formatString == null || "".equals(formatString)){
				formatString = Format;
			}
			SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.CHINA);
			targetTime = format.format(new Date(currentTime));
		} catch (Exception e) {}
		return targetTime;
	}

	/**
	 * A null or non-numeric string stays 0, so the result is "".
	 */
	public static String getFormatTime(final String currentTime, final String formatString){
		long longTime = 0;
		try {
			longTime = Long.parseLong(currentTime);
		} catch (Exception e) {
		}
		return getFormatTime(longTime, formatString);
	}
	/***
	 * @param time 需要转换的时间字符串
	 * @param formatString 时间串的格式
	 * @return 返回的时间格式为yyyyMMddHHmmss
	 */
	public static long getFormatMillis(String  time ,String formatString){
		// The result is not milliseconds. The parsed date is reformatted with DBFormat, and that
		// digit string is read as a long. Any failure returns 0.
		SimpleDateFormat sdf =new SimpleDateFormat(formatString, Locale.CHINA);
		long returnFormatTime = 0;
		try {
			Date paseTime = sdf.parse(time);
			SimpleDateFormat sdf1 =new SimpleDateFormat(DBFormat, Locale.CHINA);
			returnFormatTime = Long.parseLong(sdf1.format(paseTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnFormatTime;
	}

	public static String getFormatDbString(String  time ,String formatString){
		// The reverse of getFormatMillis: time must be in DBFormat, and the result uses
		// formatString. Any failure returns "".
		SimpleDateFormat sdf =new SimpleDateFormat(DBFormat, Locale.CHINA);
		String returnFormatTime = "";
		try {
			Date paseTime = sdf.parse(time);
			SimpleDateFormat sdf1 =new SimpleDateFormat(formatString, Locale.CHINA);
			returnFormatTime = sdf1.format(paseTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnFormatTime;
	}

	public static long getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat(DBFormat, Locale.CHINA);
	    // The current local time as a 14-digit DBFormat number, which fits in a long.
	    return Long.parseLong(sdf.format(new Date(System.currentTimeMillis())));
	}


	public static long getCurrentTime(String  formatString) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatString, Locale.CHINA);
		// formatString must produce only digits. Otherwise the NumberFormatException propagates,
		// because nothing catches it here.
		return Long.parseLong(sdf.format(new Date(System.currentTimeMillis())));
	}

	/***
	 * @param time
	 * @param formatString
	 * @return 返回值是时间的毫秒数
	 */
	public static long getTimeMillis(String  time ,String formatString){
		SimpleDateFormat sdf =new SimpleDateFormat(formatString, Locale.CHINA); ;
		long returnFormatTime=0;
		Date paseTime;
		try {
			// Real epoch milliseconds from Date.getTime. A parse failure returns 0, the same value
			// as the epoch itself.
			paseTime = sdf.parse(time) ;
			returnFormatTime = paseTime.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnFormatTime;
	}
}
