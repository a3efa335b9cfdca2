/*
 * Serializable record of one guest passed between screens and the service layer: room, identity
 * details held as codes, stay times as yyyyMMddHHmm text, the ID photo as base64 JPEG and the
 * deposit in fen. The setters for id, roomno and outtime return this so calls can be chained, as
 * in new Passenger().setRoomno(room); the rest return void. idname and outtime can be set but have
 * no getter here.
 */
package com.dy.hotel.service.entity;

import java.io.Serializable;

public class Passenger implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String id;		//旅客编号
	private String roomno;		//房间号
	private String name;		//姓名
	/**
	 * A code, not display text: the tests expect code "1" to be shown as 男.
	 */
	private String sex;		//性别代码
	private String nation;		//民族代码
	/**
	 * For an 18-digit ID this equals characters 6 to 13 of the ID number, which is how
	 * GuestDesk.checkIn fills it with substring(6, 14).
	 */
	private String birthdate;		//出生日期 yyyyMMdd
	private String idname;		//证件类型(身份证11)
	private String idcode;		//证件号码
	private String address;		//住址
	private String intime;		//入住时间 yyyyMMddHHmm
	private String outtime;		//退宿时间 yyyyMMddHHmm
	/**
	 * Base64 text of a whole JPEG, so it can be far longer than the other fields.
	 */
	private String picture;		//证件人像 jpg 的 base64
	/**
	 * A string count of fen: "30000" is displayed as "300.00".
	 */
	private String money;		//已交押金(分)

	public String getId() {
		return id;
	}

	public Passenger setId(String id) {
		this.id = id;
		return this;
	}

	public String getRoomno() {
		return roomno;
	}

	public Passenger setRoomno(String roomno) {
		this.roomno = roomno;
		return this;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public void setIdname(String idname) {
		this.idname = idname;
	}

	public String getIdcode() {
		return idcode;
	}

	public void setIdcode(String idcode) {
		this.idcode = idcode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIntime() {
		return intime;
	}

	public void setIntime(String intime) {
		this.intime = intime;
	}

	public Passenger setOuttime(String outtime) {
		this.outtime = outtime;
		return this;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

}
