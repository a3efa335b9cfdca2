/*
 * Dictionary rows of code, display name (called), type and icon, read from the T_Dict table
 * through App.getDatabase() by static lookups that always filter by type. The four constants are
 * the type values, and toString returns called, so a Dict shows its name wherever it is rendered
 * as text.
 */
package com.dy.hotel.service.entity;

import com.dy.hotel.base.App;
import com.dy.hotel.service.util.StringUtils;
import com.framework.context.inject.TableInject;

import java.util.List;

public class Dict implements Comparable<Dict> {
	
	@TableInject(unInject = true)
	public static final String SEX = "sex";
	
	@TableInject(unInject = true)
	public static final String CARDTYPE = "cardType";
	
	@TableInject(unInject = true)
	public static final String NATION = "nation";
	
	@TableInject(unInject = true)
	public static final String ROOMTYPE = "roomType";
	
	private String code;
	private String called;
	private String type;
	private String icon;
	
	/**
	 * Orders by code read as an integer, so "2" sorts before "10"; a code that is not numeric
	 * makes parseInt throw NumberFormatException.
	 */
	@Override
	public int compareTo(Dict another) {
		return Integer.parseInt(code) < Integer.parseInt(another.code) ? -1 :
			Integer.parseInt(code) > Integer.parseInt(another.code) ? 1 : 0;
	}
	
	// 转义单引号，防止拼接进SQL的值改变语句
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public static List<Dict> getDicts(String type){
		return App.getDatabase().select(Dict.class, "select * from T_Dict where type = '" + escape(type) + "'", null);
	}
	
	/**
	 * Returns null without querying when StringUtils.isNull reports either argument; otherwise it
	 * matches called as a substring through LIKE '%...%'.
	 */
	public static Dict getDictByCalled(String CALLED, String type){
		return StringUtils.isNull(CALLED) || StringUtils.isNull(type) ? null : App.getDatabase().get(Dict.class, "select * from T_Dict where type = '" + escape(type) + "' and called like '%" + escape(CALLED) + "%'", null);
	}
	
	/**
	 * The code is matched by substring, not equality, so the code "1" also matches rows whose
	 * codes are "10" or "21".
	 */
	public static Dict getDictByCode(String CODE, String type){
		return StringUtils.isNull(CODE) || StringUtils.isNull(type) ? null : App.getDatabase().get(Dict.class, "select * from T_Dict where type = '" + escape(type) + "' and code like '%" + escape(CODE) + "%'", null);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCalled() {
		return called;
	}

	public void setCalled(String called) {
		this.called = called;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	@Override
	public String toString() {
		return called;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
