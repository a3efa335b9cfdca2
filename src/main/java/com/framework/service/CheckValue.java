/*
 * Checked exception whose message comes from setMessage, overriding getMessage, plus a static
 * helper that tests whether a whole string matches a regex.
 */
package com.framework.service;

import java.util.regex.Pattern;

/**
 * 表单校验异常: FormLayout.collection()在某个输入不合要求时抛出, 携带该项的提示信息
 */
public class CheckValue extends Exception {
	private static final long serialVersionUID = 1L;
	private String message;

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}

	/**
	 * 整个value是否符合正则regex
	 */
	public static boolean match(String value, String regex) {
		// null yields false; matches() needs the whole string to match, so "12a" against "\\d+" is
		// false. The pattern is compiled again on each call.
		return value != null && Pattern.compile(regex).matcher(value).matches();
	}
}
