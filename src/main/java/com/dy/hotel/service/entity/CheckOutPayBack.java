/*
 * Serializable result of a scan payment: url is the content to draw as a QR code and orderId
 * identifies the payment order. Plain getters and setters.
 */
package com.dy.hotel.service.entity;

import java.io.Serializable;

/**
 * 扫码支付的返回：error=ok;url=…;orderId=…
 */
public class CheckOutPayBack implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String url;		//支付地址(二维码内容)
	private String orderId;		//支付订单号

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

}
