/*
 * Serializable payment check: the caller sets the order id, chained through the returned this, and
 * reads back the status ("0" unpaid, "1" paid).
 */
package com.dy.hotel.service.entity;

import java.io.Serializable;

public class CheckBill implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String orderId;		//支付订单号
	private String status;		//支付状态:0 未支付，1 已支付

	public CheckBill setOrderId(String orderId) {
		this.orderId = orderId;
		return this;
	}

	public String getStatus() {
		return status;
	}

}
