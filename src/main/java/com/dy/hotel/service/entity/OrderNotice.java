/*
 * Serializable, read-only content of a booking notice: the order id and the booker's name, with no
 * setters.
 */
package com.dy.hotel.service.entity;

import java.io.Serializable;

/**
 * 预订通知的内容(JSON)
 */
public class OrderNotice implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String id;		//订单号
	private String name;		//预订人姓名

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
