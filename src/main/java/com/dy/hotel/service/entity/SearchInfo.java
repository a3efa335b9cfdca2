/*
 * Serializable guest search criteria: room number, name, ID number and sex code. The fields have
 * setters only; nothing in this class reads them back, so they are consumed through serialization.
 */
package com.dy.hotel.service.entity;

import java.io.Serializable;

/**
 * 旅客查询条件
 */
public class SearchInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String roomno;		//房间号
	private String name;		//姓名
	private String idcode;		//证件号码
	private String sex;		//性别代码

	public void setRoomno(String roomno) {
		this.roomno = roomno;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIdcode(String idcode) {
		this.idcode = idcode;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

}
