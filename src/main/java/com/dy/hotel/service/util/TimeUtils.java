/*
 * Converts date strings between patterns with the default locale, falling back to DEFAULT_PATTERN
 * (and RAW_PATTERN for raw output) when a pattern is null or empty. A parse failure is printed and
 * "" is returned.
 */
package com.dy.hotel.service.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间管理类<br/>
 */
public class TimeUtils {

	/**
	 * Public and not final, so other code can change the defaults every method here reads.
	 */
	public static String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";
	public static String RAW_PATTERN = "yyyyMMddHHmm";

	/**
	 * 获得当前时间
	 * 
	 * @return 如：2014-01-01 10:10
	 */
	public static String getCurrentTime(String pattern) {
		if (StringUtils.isNull(pattern)) {
			pattern = DEFAULT_PATTERN;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale
				.getDefault());
		return sdf.format(new Date());
	}

	/**
	 * 时间转换（带格式转不带格式）
	 * 
	 * @param str
	 * @param pattern
	 * @param targetPattern
	 * @return
	 */
	public static String getUnfotmattedTime(String str, String pattern, String targetPattern) {
		// For example, "2014-01-01 10:10" with both patterns empty becomes "201401011010".
		String time = "";
		if (StringUtils.isNull(pattern)) {
			pattern = DEFAULT_PATTERN;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		try {
			if (StringUtils.isNull(targetPattern)) {
				targetPattern = RAW_PATTERN;
			}
			time = new SimpleDateFormat(targetPattern, Locale.getDefault()).format(sdf.parse(str));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 时间转换（不带格式转带格式）
	 * 
	 * @param str
	 * @param pattern
	 * @return
	 */
	public static String rawToFormat(String str, String pattern) {
		String time = "";
		// The input must match RAW_PATTERN, e.g. "201401011010" gives "2014-01-01 10:10" with the
		// default pattern.
		SimpleDateFormat sdf = new SimpleDateFormat(RAW_PATTERN, Locale
				.getDefault());
		try {
			Date date = sdf.parse(str);
			if (StringUtils.isNull(pattern)) {
				pattern = DEFAULT_PATTERN;
			}
			sdf = new SimpleDateFormat(pattern, Locale.getDefault());
			time = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 时间转换（带格式A转带格式B）
	 * 
	 * @param raw
	 * @param rawFmat
	 * @param fFmat
	 * @return
	 */
	public static String rawToFormat(String raw, String rawFmat, String fFmat) {
		String time = "";
		// rawFmat has no default, unlike fFmat.
		SimpleDateFormat sdf1 = new SimpleDateFormat(rawFmat, Locale
				.getDefault());
		try {
			Date date = sdf1.parse(raw);
			if (StringUtils.isNull(fFmat)) {
				fFmat = DEFAULT_PATTERN;
			}
			SimpleDateFormat sdf2 = new SimpleDateFormat(fFmat, Locale
					.getDefault());
			time = sdf2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

}
