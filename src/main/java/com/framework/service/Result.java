/*
 * Carries a call's outcome: a success flag, a user-facing message defaulting to OTHER, a string
 * code and a result list, where get reads the first entry and setObject appends.
 */
package com.framework.service;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class Result<T> {

	public boolean				success;

	public static final String SOCKET = "网络异常";
	public static final String TIME_OUT="网络超时,请重试";
	public static final String OTHER="数据异常";
	
	public String				message = OTHER;
	
	public String code;

	private List<T>				list;

	public List<T> getList() {
		return list;
	}
	
	public T get(){
		return list!=null&&list.size()>0?list.get(0):null;
	}
	
	public int getCode(){
		int result =-1;
		try {
			// A null or non-numeric code leaves -1.
			result = Integer.parseInt(code);
		} catch (Exception e) {
		}
		return result;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
	
	public void setObject(T obj){
		if(list==null){
			list = new ArrayList<T>();
		}
		list.add(obj);
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setMessage(Exception ex) {

		// Any non-null exception sets a message; a null one fails every instanceof and keeps the
		// current text.
		if (ex instanceof SocketTimeoutException) {
			message = "网络超时,请重试";
		} else if (ex instanceof SocketException) {
			message = "网络异常";
		} else if (ex instanceof Exception) {
			message = "网络异常";
		}
	}
}
