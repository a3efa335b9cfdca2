/*
 * Account record of login name, password, mobile, sfzh, userxm, code and device id. The setters
 * for deviceId, username and userpwd return this, so those three can be chained, e.g. new
 * User().setUsername(name).setUserpwd(pwd).setDeviceId(id); the rest return void.
 */
package com.dy.hotel.service.entity;

import java.io.Serializable;

public class User implements Serializable {
	
	/**
	 * No serialVersionUID is declared, so Java computes one from the class shape, and it changes
	 * when fields change.
	 */
	private String username;
	private String userpwd;
	private String usermobile;
	private String sfzh;
	private String userxm;
	private String code;
	private String deviceId;

	
	public String getDeviceId() {
		return deviceId;
	}

	public User setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	public String getUsername() {
		return username;
	}
	
	public User setUsername(String username) {
		this.username = username;
		return this;
	}
	public String getUserpwd() {
		return userpwd;
	}
	public User setUserpwd(String userpwd) {
		this.userpwd = userpwd;
		return this;
	}
	public String getUsermobile() {
		return usermobile;
	}
	public void setUsermobile(String usermobile) {
		this.usermobile = usermobile;
	}
	public String getSfzh() {
		return sfzh;
	}
	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}
	public String getUserxm() {
		return userxm;
	}
	public void setUserxm(String userxm) {
		this.userxm = userxm;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		// Prints all seven fields in declaration order as key=value pairs joined by commas.
		StringBuffer sb = new StringBuffer();
		sb.append("username=" + username + ",");
		sb.append("userpwd=" + userpwd + ",");
		sb.append("usermobile=" + usermobile + ",");
		sb.append("sfzh=" + sfzh + ",");
		sb.append("userxm=" + userxm + ",");
		sb.append("code=" + code + ",");
		sb.append("deviceId=" + deviceId);
		return sb.toString();
	}
	
}
