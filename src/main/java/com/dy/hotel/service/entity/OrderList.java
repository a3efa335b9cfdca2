/*
 * Serializable row for one room booking: order id, room, booker name and phone, stay and order
 * times, expected price and a confirmation flag. Only id and roomno have setters, and they return
 * this for chaining; the other fields have getters only, so they are filled by deserialization
 * rather than by code here.
 */
package com.dy.hotel.service.entity;

import java.io.Serializable;

public class OrderList implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String id;		//订单号
	private String roomno;		//房号
	private String checkname;		//预订人姓名
	private String phone;		//预订人电话
	private String checkintime;		//入住时间
	private String checkouttime;		//离店时间
	private String ordertime;		//订单生成时间
	/**
	 * A string count of fen: "20000" is 200.00.
	 */
	private String price;		//预期总价(分)
	/**
	 * Compared as text: "0" unconfirmed, "1" confirmed.
	 */
	private String flag;		//订单状态:0 未确认，1 已确认

	public String getId() {
		return id;
	}

	public OrderList setId(String id) {
		this.id = id;
		return this;
	}

	public String getRoomno() {
		return roomno;
	}

	public OrderList setRoomno(String roomno) {
		this.roomno = roomno;
		return this;
	}

	public String getCheckname() {
		return checkname;
	}

	public String getPhone() {
		return phone;
	}

	public String getCheckintime() {
		return checkintime;
	}

	public String getCheckouttime() {
		return checkouttime;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public String getPrice() {
		return price;
	}

	public String getFlag() {
		return flag;
	}

}
