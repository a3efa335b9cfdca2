/*
 * Checked exception whose getMessage() returns its own user-facing text, which defaults to a
 * network-error message, plus an optional code. isSuccess() treats null as success and otherwise
 * shows that text in a toast.
 */
package com.framework.service.network;

import com.framework.context.widget.MToast;

public class ResultException extends Exception {
	public static final String NetErrorMessage = "网络数据异常";
	private static final long serialVersionUID = 329755285707268989L;
	private String errorMessage = NetErrorMessage;
	private String code;
	private String space;
	private Exception e;

	public ResultException() {
		e = this;
	}

	/**
	 * Wrapping keeps the default text, so a wrapped runtime failure is shown as the network-error
	 * message, not its own message.
	 */
	public ResultException(Exception e) {
		this.e = e;
	}

	public ResultException(String message) {
		e = this;
		this.errorMessage = message;
	}

	@Override
	public String getMessage() {
		return errorMessage;
	}

	public void setMessage(String message) {
		this.errorMessage = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * 网络访问成功返回<code>true</code>，否则弹出错误信息并返回<code>false</code>
	 * 
	 */
	public static boolean isSuccess(ResultException messageException) {
		if (null == messageException) {
			return true;
		}
		MToast.show(messageException.getMessage());
		return false;
	}
}
