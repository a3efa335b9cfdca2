/*
 * Checks a resident ID number in three stages: its shape (15 digits, or 17 digits followed by a
 * digit or X), a birth date that really exists and lies between 19000101 and today, and, for 18
 * characters, the weighted mod-11 check character. A null or empty input is accepted.
 */
package com.framework.system;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 校验工具
 */
public class Validate {
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODE = "10X98765432";

	/**
	 * 校验居民身份证号: 18位(出生日期与末位校验码)或旧的15位; 空串不校验, 返回true
	 */
	public boolean IDCardValidate(String idCard) {
		if (idCard == null || idCard.length() == 0) {
			return true;
		}
		// Upper-casing lets a trailing lowercase x pass as X.
		String id = idCard.toUpperCase(Locale.CHINA);
		String birth;
		if (id.matches("\\d{15}")) {
			// The 15-digit form holds a six-digit yyMMdd birth date at positions 6 to 11,
			// completed with "19".
			birth = "19" + id.substring(6, 12);
		} else if (id.matches("\\d{17}[0-9X]")) {
			birth = id.substring(6, 14);
		} else {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Non-lenient parsing makes an impossible month or day fail instead of rolling into the
		// next month.
		format.setLenient(false);
		try {
			Date date = format.parse(birth);
			if (date.after(new Date()) || date.before(format.parse("19000101"))) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		// A 15-digit number has no check character, so it passes once its date is valid.
		if (id.length() == 15) {
			return true;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// For the tests' first ID number the weighted sum is 122, and 122 % 11 = 1 selects
			// CHECK_CODE.charAt(1), '0', which equals its last character; ending the same number
			// in 1 fails. The regexes guarantee that the first 17 characters are digits.
			sum += (id.charAt(i) - '0') * WEIGHT[i];
		}
		return CHECK_CODE.charAt(sum % 11) == id.charAt(17);
	}
}
